/*
 * Removes the local Hoofoo binding for certKey using a server ticket, then passes the original
 * login message on. HoofooBindFlow uses it when the device holds a binding the server does not
 * report. A failure inside unbind becomes an ApiException with the unbind-failed string, and a
 * ClientException adds ":" and its message; the cause is kept.
 */
package unnamed;

import com.hoofoo.android.client.exception.ClientException;

import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class HoofooUnbindStep implements Function<Msg<String>, Msg<LoginUser<NaturalUser>>> {
    final HoofooBindFlow flow;
    final String certKey;
    final Msg<LoginUser<NaturalUser>> loginMsg;

    HoofooUnbindStep(HoofooBindFlow flow, String certKey, Msg<LoginUser<NaturalUser>> msg) {
        this.flow = flow;
        this.certKey = certKey;
        this.loginMsg = msg;
    }

    private
    Msg<LoginUser<NaturalUser>> unbindHoofoo(Msg<String> ticketMsg) throws Exception {
        // validate() sits outside the try, so its exception is not rewrapped.
        ticketMsg.validate();
        String ticket = ticketMsg.getData();
        try {
            HoofooManager.getInstance().unbind(certKey, ticket);
            return loginMsg;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = RpcClient.application.getString(R.string.tacsdk_hoofoo_unbind_failed);
            if (e instanceof ClientException) {
                msg = msg + ":" + e.getMessage();
            }
            throw new ApiException(msg, e);
        }
    }

    @Override
    public
    Msg<LoginUser<NaturalUser>> apply(Msg<String> ticketMsg) throws Exception {
        return unbindHoofoo(ticketMsg);
    }
}
