package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.util.List;
import java.util.Map;

/**
 * Validates the user response and, if its type code is missing from the cached names, fetches the
 * type list before passing the response on.
 */
final class CorpTypeCheck implements RxFunction<Msg<CorpUser>, Rx<Msg<CorpUser>>> {

    final CorpListFragment fragment;

    CorpTypeCheck(CorpListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Rx apply(Msg raw) throws Exception {
        // Throws on an unsuccessful message, which ends the chain before any dialog is shown.
        raw.validate();
        Map<String, String> map = LoginPrefs.getCorpType();

        // the cached corp type names are refreshed when the user's type is not among them
        if (map == null || !map.containsKey(((CorpUser) raw.getData()).getAccount().getType())) {
            Rx<Msg<List<CorpType>>> typeList = ApiClient.sdkService.corpGetTypeList();
            return typeList.map(new CorpTypeMapper(this, raw));
        }

        return Rx.just(raw);
    }
}
