package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * Runs FIDO authentication with the name and ID number through the fragment's activity. The
 * SecHeader argument is not used.
 */
final
class RealNameStep implements RxFunction<SecHeader, RxSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final String name;
    final String idNumber;

    RealNameStep(LoginPresenter presenter, String name, String idNumber) {
        this.presenter = presenter;
        this.name = name;
        this.idNumber = idNumber;
    }

    @Override
    public
    RxSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        // FidoResultMapper turns the FIDO reply into a login message.
        return FidoSupport.authenticate(presenter.activityProvider.getActivity(), name, idNumber)
                          .map(new FidoResultMapper(this));
    }
}
