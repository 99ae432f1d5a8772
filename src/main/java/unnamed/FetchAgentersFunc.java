package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

final class FetchAgentersFunc implements RxFunction {
    final AgenterAddFragment outer;

    FetchAgentersFunc(final AgenterAddFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public final Object call(Object o) throws Exception {
        Msg msg = (Msg) o;
        msg.validate();
        return ApiClient.sdkService.corpGetAgenters(LoginPrefs.getToken().getTokenSNO());
    }
}
