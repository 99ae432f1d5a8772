/*
 * Holds a stream number and a random string as Lombok-generated properties.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

@Data
public class Realname {
	// 流水号
	private String streamNumber;
	//加密随机串。
	private String randomData;

}
