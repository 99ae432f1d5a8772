/*
 * Asks the server to bind Hoofoo for the logged-in token. The incoming login message is only
 * validated, and the reply is the server's bind result, which HoofooInfoStep validates next.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class HoofooBindRequestStep
    implements Function<Msg<LoginUser<NaturalUser>>, ObservableSource<Msg<Void>>> {
    final HoofooBindFlow flow;
    final String tokenSNO;

    HoofooBindRequestStep(HoofooBindFlow flow, String tokenSNO) {
        this.flow = flow;
        this.tokenSNO = tokenSNO;
    }

    @Override
    public
    ObservableSource<Msg<Void>> apply(Msg<LoginUser<NaturalUser>> msg) throws Exception {
        msg.validate();
        // The third argument is always true here.
        return RpcClient.sdkService.natureHoofooBind(LoginPrefs.getDeviceId(), tokenSNO, true);
    }
}
