package gov.valbenix.iam.third.essc;

import lombok.Data;

/**
 * 电子社保卡签发请求, sent as JSON; the field names are the ESSC service's own.
 */
@Data
public class EsscIssueReq {

    /**
     * 渠道号
     */
    private String channelNo;

    /**
     * 渠道密钥
     */
    private String accessKey;

    /**
     * 证件号码
     */
    private String aac002;

    /**
     * 姓名
     */
    private String aac003;

    /**
     * 手机号码
     */
    private String aac067;

}
