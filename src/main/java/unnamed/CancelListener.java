/*
 * Dialog button handler that just closes its own dialog; the corp detail dialog uses it for its OK
 * button.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

    final BaseFragment fragment;

    CancelListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
