/*
 * Reacts to ID number edits by refreshing the register button state and, once the number is valid,
 * handing it to both validity-date edits.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

final class IdCardChangedListener implements InfoItemEdit.OnValueChangedListener {
   final CorpRegisterFragment fragment;
   IdCardChangedListener(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onValueChanged() { 
      this.fragment.refreshSubmitState();
      // An invalid or partial number is not passed on, so the date edits keep the last valid one.
      if (this.fragment.idCardNumberEdit.isValid()) {
         this.fragment.idCardBeginEdit.setIdcardCode(this.fragment.idCardNumberEdit.getValue());
         this.fragment.idCardEndEdit.setIdcardCode(this.fragment.idCardNumberEdit.getValue());
      }
   }
}
