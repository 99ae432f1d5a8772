package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 加载对话框: one progress dialog at a time, shown while a request runs. It extends Dialogs only
 * so that LoadingDialog.AlertDialog2 is the same class as Dialogs.AlertDialog2.
 */
public final class LoadingDialog extends Dialogs {

    /**
     * Volatile because dismissProgress may run off the main thread.
     */
    private static volatile Dialog progressDialog;

    private LoadingDialog() {
    }

    /**
     * Replaces any progress dialog that is still open. Call on the main thread.
     */
    public static void showProgress(Activity activity, String message) {
        dismissProgress();
        // Indeterminate and not cancelable, so the user cannot close it while the request runs.
        progressDialog = ProgressDialog.show(activity, null, message, true, false);
    }

    /**
     * May be called from any thread; Dialog.dismiss posts itself to the main thread.
     */
    public static void dismissProgress() {
        // Cleared before dismissing, so a later call does not dismiss this dialog again.
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
