package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

/**
 * Stores the WeChat code as the transaction payload, then exchanges it for a string message. The
 * header's data and signData are not sent.
 */
public final
class WechatLoginStep implements RxFunction<SecHeader, RxSource<Msg<String>>> {
    final LoginPresenter presenter;
    final MsgObserver observer;
    final String code;

    public
    WechatLoginStep(LoginPresenter p, MsgObserver observer, String code) {
        this.presenter = p;
        this.observer = observer;
        this.code = code;
    }

    @Override
    public
    RxSource<Msg<String>> apply(SecHeader header) throws Exception {
        observer.transaction = presenter.activityProvider.transaction;
        observer.transaction.payload = code;
        return ApiClient.sdkService.natureLoginWithWechat(header.deviceId, code);
    }
}
