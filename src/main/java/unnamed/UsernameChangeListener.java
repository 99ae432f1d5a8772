/*
 * Listener the login fragment sets on its username and password fields; each value change runs an
 * empty callback.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

final class UsernameChangeListener implements InfoItemEdit.OnValueChangedListener {
    final NaturalLoginFragment2 fragment;

    UsernameChangeListener(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged() {
    }
}
