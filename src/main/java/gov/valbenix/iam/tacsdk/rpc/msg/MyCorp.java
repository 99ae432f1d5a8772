package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

/**
 * 获取法人信息的响应体。
 */
@Data
public class MyCorp {
  /**
   * 签章信息ID。
   */
  private String certificateSno;

  /**
   * 签章对称密钥密文。
   */
  private String certificateKey;

  /**
   * 签章法人(机构)名称。
   */
  private String corpName;

  /**
   * 机构类型。
   */
  private String corpType;

  /**
   * 法人手机号。
   */
  private String legalUserMobile;

  /**
   * 法人姓名。
   */
  private String legalUserName;

  /**
   * 法人证件号。
   */
  private String legalUserCert;

  /**
   * 法人证件开始日期。
   */
  private String legalCertBeginDate;

  /**
   * 法人证件到期日期。
   */
  private String legalCertEndDate;
}
