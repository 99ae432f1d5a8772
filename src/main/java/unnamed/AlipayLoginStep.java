/*
 * Sends the Alipay login request using the header's deviceId and the code from the message that
 * AlipayLogin validated before it created this step.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final
class AlipayLoginStep implements Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>> {
    final AlipayLogin login;
    final Msg<String> loginMsg;

    AlipayLoginStep(AlipayLogin login, Msg<String> msg) {
        this.login = login;
        this.loginMsg = msg;
    }

    @Override
    public
    ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
        // The header's data and signData are not used, and the code is read without another
        // validation.
        return RpcClient.sdkService.natureLoginWithAlipay(header.deviceId, loginMsg.getData());
    }
}
