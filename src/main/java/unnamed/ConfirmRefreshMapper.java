/*
 * Second step of the decision chain: it checks the decision reply and replaces it with a fresh
 * fetch of the confirm list.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

final class ConfirmRefreshMapper implements Function<Msg<Void>, Observable<Msg<List<CorpConfirm>>>> {

    final CorpConfirmListFragment fragment;

    ConfirmRefreshMapper(CorpConfirmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Observable<Msg<List<CorpConfirm>>> apply(Msg<Void> decisionMsg) throws Exception {
        // An exception from validate() stops the chain before the refetch is sent.
        decisionMsg.validate();
        return RpcClient.sdkService.natureGetCorpConfirmList(LoginPrefs.getToken().getTokenSNO());
    }

}
