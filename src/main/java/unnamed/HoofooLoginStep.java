/*
 * Logs in with Hoofoo by forwarding the header's deviceId, encrypted data and signature built by
 * buildCertParams, together with the ticket given at construction. It does no validation of its
 * own.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

public final class HoofooLoginStep implements Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final LoginPresenter presenter;
    final String ticket;

    public HoofooLoginStep(LoginPresenter presenter, String ticket) {
        this.presenter = presenter;
        this.ticket = ticket;
    }

    @Override
    public ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        return RpcClient.sdkService
                .natureLoginWithHoofoo(header.deviceId, header.data, header.signData, ticket);
    }
}
