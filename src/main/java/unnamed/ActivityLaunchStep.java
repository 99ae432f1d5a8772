package unnamed;

import android.app.Activity;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * Turns a validated ticket into an Observable2 created from skip, using the host activity and the
 * ticket.
 */
public final
class ActivityLaunchStep
    implements RxFunction<Msg<String>, RxSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final Activity hostActivity;

    public
    ActivityLaunchStep(LoginPresenter p, Activity hostActivity) {
        this.presenter = p;
        this.hostActivity = hostActivity;
    }

    @Override
    public
    RxSource<Msg<LoginUser<NaturalUser>>> apply(Msg<String> ticketMsg) throws Exception {
        ticketMsg.validate();
        String ticket = ticketMsg.getData();
        // Uses the activity given at construction, not presenter.activityProvider.
        Activity activity = hostActivity;
        return Observable2.create(new skip(activity, ticket));
    }
}
