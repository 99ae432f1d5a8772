/*
 * Listener set on both the username and password fields in initViews; it holds the fragment, but
 * its change callback touches neither the fields nor the fragment.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

final class ValueChangedListener implements InfoItemEdit.OnValueChangedListener {
     final CorpLoginFragment fragment;


     ValueChangedListener(CorpLoginFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onValueChanged() {
          // nothing to update when a field changes
     }
}
