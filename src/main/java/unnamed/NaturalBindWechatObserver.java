/*
 * Completes a bind-mode login once the Wechat bind request succeeds, recording the login user with
 * LoginManager before closing the host activity.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;

final class NaturalBindWechatObserver extends MsgObserver {
    final LoginUser user;
    final NaturalLoginFragment2 fragment;
    final AuthType authType;

    NaturalBindWechatObserver(NaturalLoginFragment2 fragment, LoginUser user, AuthType authType) {
        this.fragment = fragment;
        this.user = user;
        this.authType = authType;
    }

    public final void onSuccess(Object result) {
        if (TacSdk.isDebug()) {
            new StringBuilder("onNaturalLogin:").append(user);
        }

        String username;
        // The reported username is the typed one for password and face logins; other types use the
        // stored last natural login name, empty if none.
        if (authType == AuthType.PASSWORD || authType == AuthType.FACE) {
            username = fragment.usernameEdit.getValue();
        } else {
            username = LoginPrefs.getString("last_login_natural", "");
        }

        LoginManager.getInstance().onNaturalLogin(authType, this.user, username);
        fragment.activity.finish();
    }
}
