/*
 * Fetches the natural user's current info with the login token once the server bind reply
 * validates; UserSetStep then puts that user into the login message.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class HoofooInfoStep
    implements Function<Msg<Void>, ObservableSource<Msg<NaturalUser>>> {
    final HoofooBindFlow flow;
    final String tokenSNO;

    HoofooInfoStep(HoofooBindFlow flow, String tokenSNO) {
        this.flow = flow;
        this.tokenSNO = tokenSNO;
    }

    @Override
    public
    ObservableSource<Msg<NaturalUser>> apply(Msg<Void> msg) throws Exception {
        msg.validate();
        return RpcClient.sdkService.natureGetInfo(tokenSNO);
    }
}
