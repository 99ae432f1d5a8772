package unnamed;

import android.content.DialogInterface;

/**
 * Closes the detail dialog; the fragment is kept but not used.
 */
final class DismissListener implements DialogInterface.OnClickListener {

    final CorpListFragment fragment;

    DismissListener(CorpListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
