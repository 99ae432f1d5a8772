/*
 * Pairs signing parameters with a serial number, and equality compares both.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

@Data
public class EsscSignature {

    /**
     * 签名时的参数
     */
    private String params;

    /**
     * 签名信息
     */
    private String serialNo;

}
