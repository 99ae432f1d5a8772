/*
 * Turns the fetched corp type list into a code-to-name map, caches it, and passes the original
 * corp-user reply on once the map names that user's type.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TypeListMapper implements Function<Msg<List<CorpType>>, Msg<CorpUser>> {

    final CorpTypeLoader loader;
    final Msg<CorpUser> request;

    TypeListMapper(CorpTypeLoader loader, Msg<CorpUser> request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public Msg<CorpUser> apply(Msg<List<CorpType>> msg) throws Exception {
        msg.validate();
        Map<String, String> types = new HashMap<>();
        // A repeated code keeps the name from its last occurrence.
        for (CorpType type : msg.getData()) {
            types.put(type.getCode(), type.getName());
        }
        // The map is saved before the check, so the cache is replaced even when the chain then
        // fails.
        LoginPrefs.saveCorpType(types);
        String typeCode = request.getData().getAccount().getType();
        if (!types.containsKey(typeCode)) {
            // An empty type list always ends here, with an error naming the missing code.
            throw new ApiException(loader.fragment.getString(R.string.tacsdk_corp_type_map, typeCode));
        }
        return request;
    }
}
