/*
 * The last step of the server-bind path: after the fetched user validates, it replaces the user
 * inside the original login message and emits that same message.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.functions.Function;

final
class UserSetStep
    implements Function<Msg<NaturalUser>, Msg<LoginUser<NaturalUser>>> {
    final HoofooBindFlow flow;
    final Msg<LoginUser<NaturalUser>> loginMsg;

    UserSetStep(HoofooBindFlow flow, Msg<LoginUser<NaturalUser>> msg) {
        this.flow = flow;
        this.loginMsg = msg;
    }

    @Override
    public
    Msg<LoginUser<NaturalUser>> apply(Msg<NaturalUser> msg) throws Exception {
        msg.validate();
        // The message is changed in place, not copied.
        loginMsg.getData().setUser(msg.getData());
        return loginMsg;
    }
}
