/*
 * Rebuilds the cached corporate type map from a fetched list, then lets the pending login through
 * only if its account type is now a key.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final
class CorpTypeMapper implements Function<Msg<List<CorpType>>, Msg<LoginUser<CorpUser>>> {
    final CorpTypeCheck checker;
    final Msg<LoginUser<CorpUser>> loginMsg;

    CorpTypeMapper(CorpTypeCheck checker, Msg<LoginUser<CorpUser>> msg) {
        this.checker = checker;
        this.loginMsg = msg;
    }

    @Override
    public
    Msg<LoginUser<CorpUser>> apply(Msg<List<CorpType>> msg) throws Exception {
        msg.validate();
        Map<String, String> map = new HashMap<String, String>();
        // Codes become keys and names become values; if two entries share a code, the later name
        // wins.
        for (CorpType corpType : msg.getData()) {
            map.put(corpType.getCode(), corpType.getName());
        }
        LoginPrefs.saveCorpType(map);
        String type = loginMsg.getData().getUser().getAccount().getType();
        if (!map.containsKey(type)) {
            // The refreshed map has already been saved when this is thrown, and the message is
            // formatted with the missing type.
            throw new ApiException(
                RpcClient.application.getString(R.string.tacsdk_corp_type_map, type));
        } else {
            return loginMsg;
        }
    }
}
