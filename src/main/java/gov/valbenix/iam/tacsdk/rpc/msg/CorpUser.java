/*
 * Groups an account, extra info and an agenter.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 企业用户，相等性只按账号判断
 */
@Data
@EqualsAndHashCode(of = "account")
public class CorpUser {

    /**
     * Only this field is used for equality, which in turn means only its creditNo is compared.
     */
    private CorpAccount account;

    private CorpInfo extInfo;

    private Agenter agenter;

}
