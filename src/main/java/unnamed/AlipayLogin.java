package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Validates the Alipay code and stores it as the transaction session number. Then logs in with a header
 * built without account or Hoofoo data.
 */
public final
class AlipayLogin implements Function<Msg<String>, ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final MsgObserver observer;

    public
    AlipayLogin(LoginPresenter presenter, MsgObserver observer) {
        this.presenter = presenter;
        this.observer = observer;
    }

    @Override
    public
    ObservableSource<Msg<LoginUser<NaturalUser>>> apply(Msg<String> codeMsg) throws Exception {
        codeMsg.validate();
        // Runs after validate(), so a failed code message never touches the transaction.
        observer.transaction = presenter.activityProvider.transaction;
        observer.transaction.sessionNo = codeMsg.getData();
        return presenter.buildCertParams(null, false).flatMap(new AlipayLoginStep(this, codeMsg));
    }
}
