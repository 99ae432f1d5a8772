/*
 * Fourth step of the register chain: after validating the real-name reply, it asks the server to
 * check the entered SMS code against the mobile number.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class VerifyCodeFunction implements Function {
   final CorpRegisterFragment fragment;

   VerifyCodeFunction(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object apply(Object msg) throws Exception {
      ((Msg) msg).validate();
      return RpcClient.sdkService.checkMobileVerifyCode(fragment.mobileEdit.getValue(),
            fragment.verifyCodeEdit.getValue());
   }
}
