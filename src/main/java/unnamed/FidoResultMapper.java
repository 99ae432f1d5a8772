/*
 * Turns a validated FIDO result into a login message by parsing the FIDOReInfo's mfacResponse
 * string as JSON, with FidoResultHolder supplying the generic target type.
 */
package unnamed;

import com.google.gson.Gson;
import com.ixdario.appsdk.FIDOReInfo;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.functions.Function;

final
class FidoResultMapper implements Function<Msg<FIDOReInfo>, Msg<LoginUser<NaturalUser>>> {
    final FidoAuthStep step;

    FidoResultMapper(FidoAuthStep step) {
        this.step = step;
    }

    @Override
    public
    Msg<LoginUser<NaturalUser>> apply(final Msg<FIDOReInfo> msg) throws Exception {
        msg.validate();

        // If the JSON is malformed, Gson throws, which ends the chain with an error.
        return new Gson().fromJson(msg.getData().getMfacResponse(), new FidoResultHolder(this).getType());
    }
}
