/*
 * Keeps at most one progress dialog in a static field and posts every show and dismiss to the main
 * looper, so helpers on any thread can call them and the work runs in the order it was posted.
 */
package com.ixdario.sdk.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the call helpers: one shared progress dialog while an operation runs.
 */
public class BaseHelp {

    private static ProgressDialog dialog;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showDialog(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A dialog still showing from an earlier call is closed before a new one replaces
                // the reference.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A finishing activity gets no dialog, and the field keeps its previous value.
                if (activity.isFinishing()) {
                    return;
                }
                dialog = new ProgressDialog(activity);
                dialog.setMessage("请稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Callable from any thread.
     */
    public static void dismissDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the field drops the reference to the activity the dialog was built
                // with.
                dialog = null;
            }
        });
    }
}
