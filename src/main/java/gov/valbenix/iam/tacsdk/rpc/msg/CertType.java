/*
 * Code id and name pair, built through the Lombok-generated builder.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CertType {
    private String codeId;
    private String codeName;
}
