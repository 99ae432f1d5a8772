/*
 * A Gson TypeToken subclass that captures the full generic type Msg<LoginUser<NaturalUser>>, which
 * a plain Class object cannot express.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

final
class FidoResultHolder extends TypeToken<Msg<LoginUser<NaturalUser>>> {
    final FidoResultMapper mapper;

    FidoResultHolder(FidoResultMapper mapper) {
        this.mapper = mapper;
    }
}
