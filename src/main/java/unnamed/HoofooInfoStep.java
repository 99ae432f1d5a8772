package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * Runs after the server bind request. Its reply is validated before the user info is fetched.
 */
final
class HoofooInfoStep
    implements RxFunction<Msg<Void>, RxSource<Msg<NaturalUser>>> {
    final HoofooBindFlow flow;
    final String tokenSNO;

    HoofooInfoStep(HoofooBindFlow flow, String tokenSNO) {
        this.flow = flow;
        this.tokenSNO = tokenSNO;
    }

    @Override
    public
    RxSource<Msg<NaturalUser>> apply(Msg<Void> msg) throws Exception {
        msg.validate();
        return ApiClient.sdkService.natureGetInfo(tokenSNO);
    }
}
