/*
 * Chains an add-agent reply into a new agent-list request, issued with the login token only after
 * the reply's validate call returns without throwing.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class FetchAgentersFunc implements Function {
    final AgenterAddFragment fragment;

    FetchAgentersFunc(final AgenterAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        Msg msg = (Msg) o;
        msg.validate();
        return RpcClient.sdkService.corpGetAgenters(LoginPrefs.getToken().getTokenSNO());
    }
}
