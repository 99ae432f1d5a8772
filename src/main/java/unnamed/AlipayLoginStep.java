package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * Sends only the device id and the Alipay code. The header never carries data or signData here,
 * since it is built without Hoofoo data.
 */
final
class AlipayLoginStep implements RxFunction<SecHeader, RxSource<Msg<LoginUser<NaturalUser>>>> {
    final AlipayLogin login;
    final Msg<String> loginMsg;

    AlipayLoginStep(AlipayLogin login, Msg<String> msg) {
        this.login = login;
        this.loginMsg = msg;
    }

    @Override
    public
    RxSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        return ApiClient.sdkService.natureLoginWithAlipay(header.deviceId, loginMsg.getData());
    }
}
