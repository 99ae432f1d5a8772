package gov.valbenix.iam.third.essc;

import lombok.Data;

/**
 * 电子社保卡场景签名结果: the ESSC service's own reply, not a Msg. data is the signed query
 * string the ESSC SDK's page is opened with.
 */
@Data
public class EsscSceneResult {

    /**
     * 返回码
     */
    private String code;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 签名后的参数串
     */
    private String data;

}
