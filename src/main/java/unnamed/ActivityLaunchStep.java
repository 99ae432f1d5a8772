package unnamed;

import android.app.Activity;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns a validated Alipay ticket into an Observable created from AlipayAuthOnSubscribe, using the host activity and
 * the ticket; it emits the Alipay auth code.
 */
public final
class ActivityLaunchStep
    implements Function<Msg<String>, ObservableSource<Msg<String>>> {
    final LoginPresenter presenter;
    final Activity hostActivity;

    public
    ActivityLaunchStep(LoginPresenter presenter, Activity hostActivity) {
        this.presenter = presenter;
        this.hostActivity = hostActivity;
    }

    @Override
    public
    ObservableSource<Msg<String>> apply(Msg<String> ticketMsg) throws Exception {
        ticketMsg.validate();
        String ticket = ticketMsg.getData();
        // Uses the activity given at construction, not presenter.activityProvider.
        return Observable.create(new AlipayAuthOnSubscribe(hostActivity, ticket));
    }
}
