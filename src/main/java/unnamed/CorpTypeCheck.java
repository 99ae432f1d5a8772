package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.util.Map;

/**
 * Lets a corp login through when its account type is in the cached type map. Otherwise it fetches
 * the type list and hands the check to CorpTypeMapper.
 */
final
class CorpTypeCheck implements RxFunction<Msg<LoginUser<CorpUser>>, RxSource<Msg<LoginUser<CorpUser>>>> {
    final LoginPresenter presenter;

    CorpTypeCheck(LoginPresenter p) {
        this.presenter = p;
    }

    @Override
    public
    RxSource<Msg<LoginUser<CorpUser>>> apply(Msg<LoginUser<CorpUser>> loginMsg) throws Exception {
        loginMsg.validate();
        Map<String, String> map = LoginPrefs.getCorpType();
        // A missing map and a missing type both trigger a refetch.
        if (map == null || !map.containsKey(loginMsg.getData().getUser().getAccount().getType())) {
            return ApiClient.sdkService.corpGetTypeList().map(new CorpTypeMapper(this, loginMsg));
        } else {
            return Observable2.just(loginMsg);
        }
    }
}
