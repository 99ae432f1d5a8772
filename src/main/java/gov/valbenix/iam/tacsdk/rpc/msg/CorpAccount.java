/*
 * Holds a corporate account record as plain string fields with Lombok-generated accessors. equals
 * and hashCode use creditNo alone, so two records with different names but the same code compare
 * equal, and two records with null creditNo also match.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 企业账号，相等性只按统一社会信用代码判断
 */
@Data
@EqualsAndHashCode(of = "creditNo")
public class CorpAccount {

    /**
     * 机构名称
     */
    private String name;

    private String nameSec;

    /**
     * 登录帐号
     */
    private String loginNo;

    private String loginNoKey;

    private String loginNoSec;

    /**
     * 统一社会信用代码
     */
    private String creditNo;

    /**
     * The Key and Sec variants are independent fields with no link to creditNo here, and they play
     * no part in equality.
     */
    private String creditNoKey;

    private String creditNoSec;

    /**
     * 机构类型
     */
    private String type;

    /**
     * 法人姓名
     */
    private String legalName;

    private String legalNameSec;

    /**
     * 法人手机号
     */
    private String legalMobile;

    private String legalMobileKey;

    private String legalMobileSec;

    /**
     * 法人证件号
     */
    private String legalCertNo;

    private String legalCertNoKey;

    private String legalCertNoSec;

    private String legalCertFromDate;

    private String legalCertFromDateSec;

    private String legalCertToDate;

    private String legalCertToDateSec;

    /**
     * 实名状态
     */
    private String realStatus;

    /**
     * 实名等级
     */
    private String realLevel;

    /**
     * 实名时间
     */
    private String realDate;

    /**
     * 状态
     */
    private String status;

}
