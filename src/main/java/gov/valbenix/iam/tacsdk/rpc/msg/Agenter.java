/*
 * Holds account, login, certificate, validity-date, mobile and name fields as strings. Lombok
 * @Data generates accessors, equals, hashCode and toString, and the bind flag is also exposed as a
 * converted status.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import unnamed.AuthStatus;

@Data
public class Agenter {
    private String accountId;
    private String loginNo;
    private String loginNoSec;
    private String loginNoKey;
    private String password;
    private String cert;
    private String certSec;
    private String certFromDate;
    private String certToDate;
    private String fromDate;
    private String toDate;
    private String mobile;
    private String mobileSec;
    private String name;
    private String nameSec;
    private String trustLoginNo;
    private String isBindFlag;

    /**
     * Converts the raw isBindFlag string through AuthStatus.fromCode on each call, while the
     * generated getIsBindFlag still returns the raw string.
     */
    public AuthStatus getBindStatus() {
        return AuthStatus.fromCode(this.isBindFlag);
    }
}
