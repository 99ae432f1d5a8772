/*
 * Checks that a corporate login's account type is in the cached code-to-name map. On a hit, the
 * validated login message passes through with no request. On a miss, the type list is fetched
 * again and CorpTypeMapper checks the type against it.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Map;

final
class CorpTypeCheck implements Function<Msg<LoginUser<CorpUser>>, ObservableSource<Msg<LoginUser<CorpUser>>>> {
    final LoginPresenter presenter;

    CorpTypeCheck(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public
    ObservableSource<Msg<LoginUser<CorpUser>>> apply(Msg<LoginUser<CorpUser>> loginMsg) throws Exception {
        loginMsg.validate();
        Map<String, String> map = LoginPrefs.getCorpType();
        // A null cache counts as a miss, and so does a cached map that lacks this type.
        if (map == null || !map.containsKey(loginMsg.getData().getUser().getAccount().getType())) {
            return RpcClient.sdkService.corpGetTypeList().map(new CorpTypeMapper(this, loginMsg));
        } else {
            return Observable.just(loginMsg);
        }
    }
}
