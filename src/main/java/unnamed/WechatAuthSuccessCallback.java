/*
 * Handles the single Wechat auth response from the event bus: a successful response's code drives
 * a Wechat login chain into a fresh login observer, and any other response shows a toast naming
 * the failure.
 */
package unnamed;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.functions.Consumer;

final class WechatAuthSuccessCallback implements Consumer {

    final NaturalLoginFragment2 fragment;

    WechatAuthSuccessCallback(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void accept(Object value) throws Exception {
        SendAuth.Resp resp = (SendAuth.Resp) value;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginPresenter presenter = fragment.loginPresenter;
            String code = resp.code;
            // The chain is kept in the observer's messageStream so a real-name replay can
            // resubscribe it; certificate parameters are built without a mobile.
            MsgObserver observer = fragment.createLoginObserver(AuthType.WECHAT);

            (observer.messageStream = presenter.buildCertParams(null, false)
                    .flatMap(new WechatLoginStep(presenter, observer, code))
                    .map(presenter.realNameFilter)
                    .flatMap(presenter.hoofooBindFilter)
                    .compose(RpcClient.fragmentTransformer(presenter.activityProvider)))
                    .subscribe(observer);
        } else {
            // Generic failure text is the default; denied and cancelled codes pick their own
            // messages, and any other code keeps it.
            int strRes = R.string.tacsdk_login_wechat_failed;
            if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                strRes = R.string.tacsdk_login_wechat_failed_denied;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                strRes = R.string.tacsdk_login_wechat_failed_cancled;
            }
            Toast.makeText(fragment.getContext(), fragment.getString(strRes), Toast.LENGTH_SHORT).show();
        }

    }
}
