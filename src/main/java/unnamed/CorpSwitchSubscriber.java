/*
 * Completes a corporation switch: it derives the login type from the returned token's account
 * type, passes the new login and the stored "last_login_corp" value to LoginManager, opens the
 * profile screen and then finishes the list's activity.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;

final class CorpSwitchSubscriber extends MsgObserver<LoginUser> {

    final CorpListFragment fragment;

    CorpSwitchSubscriber(CorpListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(LoginUser user) {
        AuthType authType = AuthType.fromCode(user.getToken().getAccountType());

        LoginManager.getInstance().onCorpLogin(authType, user, LoginPrefs.getString("last_login_corp", ""));

        TacSdk.openLoginUserProfileActivity(fragment.getActivity());

        fragment.activity.finish();
    }
}
