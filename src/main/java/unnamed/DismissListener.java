/*
 * Dialog button handler that just closes its own dialog; the accept/reject prompt uses it for
 * Cancel.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final BaseFragment fragment;

    DismissListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
