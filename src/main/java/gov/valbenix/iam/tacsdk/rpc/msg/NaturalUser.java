/*
 * Pairs an account with its extended profile, so equality and hashing depend only on the account.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class NaturalUser {
	private NaturalAccount account;
	// 不参与 equals/hashCode，仅出现在 toString 中
	@EqualsAndHashCode.Exclude
	private NaturalInfo extInfo;
}
