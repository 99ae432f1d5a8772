/*
 * Carries a corporate confirmation response and exposes isBind both raw and as an AuthStatus.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import unnamed.AuthStatus;

@Data
public class CorpConfirm {

    private String certificateKey;

    private String certificateSno;

    private String detail;

    private String corpName;

    private String isBind;

    /**
     * Converts isBind through AuthStatus.fromCode on every call, without caching the result.
     */
    public AuthStatus getBindStatus() {
        return AuthStatus.fromCode(isBind);
    }

}
