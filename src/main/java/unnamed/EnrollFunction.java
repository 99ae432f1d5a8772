/*
 * Final step of the register chain: after validating the SMS-code reply, it submits the enrollment
 * using the type code captured when register was pressed. The other form values are read from the
 * fragment at that moment. The ID number comes before the natural-person name here, the reverse of
 * the verify call's order.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class EnrollFunction implements Function {
   final CorpRegisterFragment fragment;
   final CorpType corpType;

   EnrollFunction(CorpRegisterFragment fragment, CorpType type) {
      this.fragment = fragment;
      // The type is passed in rather than read from the edit's tag, so it is the one taken when
      // register was pressed.
      this.corpType = type;
   }

   @Override
   public final Object apply(Object msg) throws Exception {
      ((Msg) msg).validate();
      return RpcClient.sdkService.corpEnroll(
            this.corpType.getCode(),
            fragment.corpNameEdit.getValue(),
            fragment.creditCodeEdit.getValue(),
            fragment.idCardNumberEdit.getValue(),
            fragment.natureNameEdit.getValue(),
            fragment.idCardBeginEdit.getValue(),
            fragment.idCardEndEdit.getValue(),
            fragment.usernameEdit.getValue(),
            fragment.mobileEdit.getValue(),
            fragment.passwordEdit.getValue());
   }
}
