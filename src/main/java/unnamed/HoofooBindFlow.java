/*
 * Reconciles the Hoofoo binding state after a natural-user login. It compares whether the server
 * reports the account as bound (isHoofoo) with whether HoofooManager holds a local binding for the
 * account's certKey. It then chains ticket fetches with bind, unbind or server-bind steps. When
 * Hoofoo is disabled, or when both sides agree outside bind-required mode, the message passes
 * through unchanged.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class HoofooBindFlow implements Function<Msg<LoginUser<NaturalUser>>,
    ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;

    HoofooBindFlow(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public
    ObservableSource<Msg<LoginUser<NaturalUser>>> apply(Msg<LoginUser<NaturalUser>> msg) throws Exception {
        msg.validate();

        if (HoofooManager.getInstance().enabled) {
            NaturalAccount account = msg.getData().getUser().getAccount();
            String certKey = account.getCertKey();
            boolean bindRemote = account.isHoofoo();
            boolean bindLocal = HoofooManager.getInstance().isBound(certKey);
            // With bindRequired, both sides are made bound: first the local binding if it is
            // missing, then the server bind, a fresh user fetch, and replacement of the user in
            // the message.
            if (presenter.bindRequired) {
                String tokenSNO = msg.getData().getToken().getTokenSNO();
                Observable<Msg<LoginUser<NaturalUser>>> ret = Observable.just(msg);
                if (!bindLocal) {
                    ret = RpcClient.sdkService
                        .getTicket(tokenSNO)
                        .map(new HoofooBindStep(this, certKey, msg));
                }
                if (!bindRemote) {
                    ret = ret
                        .flatMap(new HoofooBindRequestStep(this, tokenSNO))
                        .flatMap(new HoofooInfoStep(this, tokenSNO))
                        .map(new UserSetStep(this, msg));
                }
                return ret;
            } else if (bindRemote && !bindLocal) {
                // Bound on the server but not locally: fetch a ticket and bind locally.
                return RpcClient.sdkService.getTicket(msg.getData().getToken().getTokenSNO())
                                           .map(new HoofooBindTicketStep(this, certKey, msg));
            } else if (!bindRemote && bindLocal) {
                // Bound locally but not on the server: fetch a ticket and remove the local
                // binding.
                return RpcClient.sdkService.getTicket(msg.getData().getToken().getTokenSNO())
                                           .map(new HoofooUnbindStep(this, certKey, msg));
            }
        }

        return Observable.just(msg);
    }
}
