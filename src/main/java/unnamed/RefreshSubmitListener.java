/*
 * Shared value-change listener that makes any edit it is attached to re-run the fragment's
 * button-state check.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

final class RefreshSubmitListener implements InfoItemEdit.OnValueChangedListener {
   final CorpRegisterFragment fragment;
   RefreshSubmitListener(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }
   @Override
   public final void onValueChanged() { this.fragment.refreshSubmitState(); }
}
