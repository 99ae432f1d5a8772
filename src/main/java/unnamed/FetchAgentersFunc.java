package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class FetchAgentersFunc implements Function {
    final AgenterAddFragment outer;

    FetchAgentersFunc(final AgenterAddFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        Msg msg = (Msg) o;
        msg.validate();
        return RpcClient.sdkService.corpGetAgenters(LoginPrefs.getToken().getTokenSNO());
    }
}
