/*
 * Third step of the register chain: after validating the corporation-verification reply, it
 * authenticates the person by ID number, natural-person name and the two validity dates read from
 * the fragment.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class RealNameAuthFunction implements Function {
   final CorpRegisterFragment fragment;

   RealNameAuthFunction(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object apply(Object msg) throws Exception {
      ((Msg) msg).validate();
      return RpcClient.sdkService.authRealName(fragment.idCardNumberEdit.getValue(),
            fragment.natureNameEdit.getValue(),
            fragment.idCardBeginEdit.getValue(),
            fragment.idCardEndEdit.getValue());
   }
}
