/*
 * Holds one natural-person account record as plain string and boolean fields, with Lombok
 * generating accessors, and derives the autonym class from realLevel on demand. Equality and hash
 * code use only the cert field, so two records with the same cert but different names or statuses
 * compare equal and collapse to one entry in hash-based sets or map keys.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自然人账户。
 * 相等性只由证件号决定。
 */
@Data
@EqualsAndHashCode(of = "cert")
public class NaturalAccount {
  /**
   * 用户登录名。
   */
  private String loginNo;

  /**
   * 用户登录名对称密钥密文。
   */
  private String loginNoKey;

  /**
   * 用户登录名密文。
   */
  private String loginNoSec;

  /**
   * 手机号（脱敏）。
   */
  private String mobile;

  /**
   * 手机号对称密钥密文。
   */
  private String mobileKey;

  /**
   * 手机号密文。
   */
  private String mobileSec;

  /**
   * 用户类型。
   */
  private String type;

  /**
   * 实名认证等级。
   */
  private String realLevel;

  /**
   * 实名认证日期。
   */
  private String realDate;

  /**
   * 用户状态。
   */
  private String status;

  /**
   * 注册日期。
   */
  private String registrationDate;

  /**
   * 是否为hoofoo用户。
   */
  private boolean hoofoo;

  /**
   * 是否为hoofooProtect用户。
   */
  private boolean hoofooProtect;

  /**
   * 证件类型。
   */
  private String certType;

  /**
   * 姓名。
   */
  private String name;

  /**
   * 姓名密文。
   */
  private String nameSec;

  /**
   * 证件号（脱敏）。
   */
  private String cert;

  /**
   * 证件号对称密钥密文。
   */
  private String certKey;

  /**
   * 证件号密文。
   */
  private String certSec;

  /**
   * 证件开始日期。
   */
  private String certFromDate;

  /**
   * 证件开始日期密文。
   */
  private String certFromDateSec;

  /**
   * 证件到期日期。
   */
  private String certToDate;

  /**
   * 证件到期日期密文。
   */
  private String certToDateSec;

  /**
   * 是否为实名用户。
   */
  private boolean realName;

  /**
   * 自然人实名认证等级。
   */
  public AutonymClass getAutonym() {
    // Computed on every call rather than stored, so a later setRealLevel immediately changes what
    // this returns.
    return AutonymClass.fromLevel(realLevel);
  }
}
