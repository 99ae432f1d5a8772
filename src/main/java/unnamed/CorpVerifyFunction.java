/*
 * Second step of the register chain: after validating the existence-check reply, it requests
 * corporation verification with the name, credit code, natural-person name and ID number read from
 * the fragment at that moment.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class CorpVerifyFunction implements Function {
   final CorpRegisterFragment fragment;

   CorpVerifyFunction(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object apply(Object msg) throws Exception {
      ((Msg) msg).validate();
      return RpcClient.sdkService.corpVerifyV2(fragment.corpNameEdit.getValue(),
            fragment.creditCodeEdit.getValue(),
            fragment.natureNameEdit.getValue(),
            fragment.idCardNumberEdit.getValue());
   }
}
