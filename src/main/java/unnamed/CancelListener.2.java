package unnamed;

import android.content.DialogInterface;

/**
 * Closes the switch confirmation without switching; the fragment is not used.
 */
final class CancelListener implements DialogInterface.OnClickListener {

    final CorpListFragment fragment;

    CancelListener(CorpListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
