package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds and saves the type-name cache from the fetched list, then returns the original user
 * message unchanged.
 */
final class CorpTypeMapper implements RxFunction<Msg<List<CorpType>>, Msg<CorpUser>> {

    final Msg       original;
    final CorpTypeCheck check;

    CorpTypeMapper(CorpTypeCheck check, Msg original) {
        this.check = check;
        this.original = original;
    }

    @Override public final Msg apply(Msg corpTypes) throws Exception {
        corpTypes.validate();
        Map<String, String> typeMap = new HashMap<>();
        for (CorpType type : (List<CorpType>) corpTypes.getData()) {
            // If codes repeat, the later name wins.
            typeMap.put(type.getCode(), type.getName());
        }
        // Saved before the check, so the cache is refreshed even when the error below is thrown.
        LoginPrefs.saveCorpType(typeMap);

        CorpUser user    = (CorpUser) original.getData();
        String   corType = user.getAccount().getType();
        // An unknown type even after the refresh becomes an error naming the code instead of a
        // blank type field.
        if (!typeMap.containsKey(corType)) {
            throw new ApiException(check.fragment.getString(R.string.tacsdk_corp_type_map, corType));
        }
        return original;
    }
}
