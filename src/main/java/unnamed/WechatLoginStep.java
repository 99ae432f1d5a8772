package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Stores the WeChat code as the transaction session number, then logs in with it. The
 * header's data and signData are not sent.
 */
public final
class WechatLoginStep implements Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final MsgObserver observer;
    final String code;

    public
    WechatLoginStep(LoginPresenter presenter, MsgObserver observer, String code) {
        this.presenter = presenter;
        this.observer = observer;
        this.code = code;
    }

    @Override
    public
    ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        observer.transaction = presenter.activityProvider.transaction;
        observer.transaction.sessionNo = code;
        return RpcClient.sdkService.natureLoginWithWechat(header.deviceId, code);
    }
}
