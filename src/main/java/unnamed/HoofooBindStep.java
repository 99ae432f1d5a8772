/*
 * Creates the local Hoofoo binding for certKey with a ticket from the server, then passes the
 * original login message on. Any failure in bind becomes an ApiException with the bind-failed
 * string resource; for a ClientException its own message is added after a colon, e.g.
 * "text:reason". The original exception is kept as the cause.
 */
package unnamed;

import com.hoofoo.android.client.exception.ClientException;

import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class HoofooBindStep implements Function<Msg<String>, Msg<LoginUser<NaturalUser>>> {
    final HoofooBindFlow flow;
    final String certKey;
    final Msg<LoginUser<NaturalUser>> loginMsg;

    HoofooBindStep(HoofooBindFlow flow, String certKey, Msg<LoginUser<NaturalUser>> msg) {
        this.flow = flow;
        this.certKey = certKey;
        this.loginMsg = msg;
    }

    private
    Msg<LoginUser<NaturalUser>> bindHoofoo(Msg<String> ticketMsg) throws Exception {
        // validate() runs outside the try, so its exception is not rewrapped.
        ticketMsg.validate();
        String ticket = ticketMsg.getData();
        try {
            HoofooManager.getInstance().bind(certKey, ticket);
            return loginMsg;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = RpcClient.application.getString(R.string.tacsdk_hoofoo_bind_failed);
            if (e instanceof ClientException) {
                msg = msg + ":" + e.getMessage();
            }
            throw new ApiException(msg, e);
        }
    }

    @Override
    public
    Msg<LoginUser<NaturalUser>> apply(Msg<String> ticketMsg) throws Exception {
        return bindHoofoo(ticketMsg);
    }
}
