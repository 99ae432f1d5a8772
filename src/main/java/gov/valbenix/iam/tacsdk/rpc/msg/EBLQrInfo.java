/*
 * Holds three strings, and equality compares all of them.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

@Data
public class EBLQrInfo {

    private String qrid;

    private String random;

    private String sysName;

}
