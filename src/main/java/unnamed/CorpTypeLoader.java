/*
 * Middle step of the detail chain that makes sure the cached corp type map can name the user's
 * type before the dialog uses it.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

final class CorpTypeLoader implements Function<Msg<CorpUser>, Observable<Msg<CorpUser>>> {

    final BaseFragment fragment;

    CorpTypeLoader(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Observable<Msg<CorpUser>> apply(Msg<CorpUser> msg) throws Exception {
        msg.validate();
        // The type list is only fetched when the cached map does not know this user's type
        Map<String, String> map = LoginPrefs.getCorpType();
        if (map == null || !map.containsKey(msg.getData().getAccount().getType())) {
            // TypeListMapper refreshes the cache and returns this same msg, so both branches emit
            // the original corp user.
            return RpcClient.sdkService.corpGetTypeList().map(new TypeListMapper(this, msg));
        } else {
            return Observable.just(msg);
        }
    }
}
