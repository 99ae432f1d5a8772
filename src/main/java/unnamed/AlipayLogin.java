package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * Validates the Alipay code and stores it as the transaction payload. Then logs in with a header
 * built without account or Hoofoo data.
 */
public final
class AlipayLogin implements RxFunction<Msg<String>, RxSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final MsgObserver observer;

    public
    AlipayLogin(LoginPresenter presenter, MsgObserver observer) {
        this.presenter = presenter;
        this.observer = observer;
    }

    @Override
    public
    RxSource<Msg<LoginUser<NaturalUser>>> apply(Msg<String> codeMsg) throws Exception {
        codeMsg.validate();
        // Runs after validate(), so a failed code message never touches the transaction.
        observer.transaction = presenter.activityProvider.transaction;
        observer.transaction.payload = codeMsg.getData();
        return presenter.buildCertParams(null, false).flatMap(new AlipayLoginStep(this, codeMsg));
    }
}
