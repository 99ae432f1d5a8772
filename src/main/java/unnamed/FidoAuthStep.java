package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Runs FIDO authentication through the fragment's activity: userId carries the FIDO user id and
 * authType the method's authType code ("00", "02", "03" or "11"), as the FIDO login buttons pass
 * them. The SecHeader argument is not used.
 */
final
class FidoAuthStep implements Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final String userId;
    final String authType;

    FidoAuthStep(LoginPresenter presenter, String userId, String authType) {
        this.presenter = presenter;
        this.userId = userId;
        this.authType = authType;
    }

    /**
     * The activity is fetched when a header arrives, not when the step is built. The SDK call
     * itself waits for subscription, and each subscription repeats it.
     */
    @Override
    public
    ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        // FidoResultMapper turns the FIDO reply into a login message.
        return FidoSupport.authenticate(presenter.activityProvider.getActivity(), userId, authType)
                          .map(new FidoResultMapper(this));
    }
}
