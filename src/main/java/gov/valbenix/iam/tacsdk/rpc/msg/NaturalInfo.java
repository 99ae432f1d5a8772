/*
 * Holds a person's extended profile as plain strings; Lombok's @Data generates getters, setters,
 * equals, hashCode and toString over every field, so toString also prints the Key and Sec
 * variants.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

@Data
public class NaturalInfo {
	/**
	 * Dates such as birthday and gongEndDate are kept as strings, and nothing here checks or
	 * parses their format.
	 */
	private String birthday;
	private String birthdaySec;
	private String sex;
	private String education;
	private String email;
	private String emailKey;
	private String emailSec;
	//支付宝账号
	private String alipay;
	//支付宝标签，
	private String alipayKey;
	//支付宝安全封装，重要。
	private String alipaySec;
	
	private String wechat;
	private String wechatKey;
	private String wechatSec;
	
	private String homePlace;
	private String homePlaceSec;
	//常驻地址
	private String residePlace;
	private String residePlaceSec;
	
	private String workCorp;
	private String workCorpSec;
	
	private String type;
	private String status;
	private String organization;
	
	private String sscNo;
	private String sscNoSec;
	private String sscPlace;
	private String sscPlaceSec;
	
	private String nation;
	private String country;
	
	private String exMobile;
	private String exMobileSec;
	
	private String gongTag;
	private String gongEndDate;
	private String userId;
}
