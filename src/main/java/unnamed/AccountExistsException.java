/*
 * BusinessException carrying a Msg; the registration form answers it with an account-exists
 * dialog.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

/**
 * 账号已存在异常
 */
public final class AccountExistsException extends BusinessException {

    public AccountExistsException(Msg msg) {
        super(msg);
    }
}
