package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 对话框
 */
public class Dialogs {

    /**
     * Title, message or custom view, and up to two buttons. A button calls its listener and then
     * closes the dialog. It can't be cancelled by back or an outside touch unless the builder's
     * setCancelable() is called.
     */
    public static class AlertDialog2 extends AlertDialog {

        /**
         * The OK button; set once the dialog has been shown.
         */
        public Button positiveButton;

        AlertDialog2(Context context) {
            super(context);
            // Not cancelable by default; Builder.setCancelable() is the only way to change that.
            setCancelable(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getButton gives null before the dialog is created, so positiveButton stays null
            // until the first show.
            positiveButton = getButton(BUTTON_POSITIVE);
        }

        /**
         * The dialog exists from the start, so callers may reach it through {@link #dialog} at any
         * time; every setter changes it directly.
         */
        public static class Builder {

            public final AlertDialog2 dialog;

            public Builder(Context context) {
                dialog = new AlertDialog2(context);
            }

            public Builder setTitle(int titleId) {
                dialog.setTitle(titleId);
                return this;
            }

            public Builder setMessage(int messageId) {
                // AlertDialog has no setMessage(int), so the string is resolved here.
                dialog.setMessage(dialog.getContext().getString(messageId));
                return this;
            }

            public Builder setMessage(CharSequence message) {
                dialog.setMessage(message);
                return this;
            }

            public Builder setCustomView(View view) {
                // Takes effect only if set before create() shows the dialog.
                dialog.setView(view);
                return this;
            }

            public Builder setView(View view) {
                return setCustomView(view);
            }

            public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
                // A null listener still gives a button that closes the dialog.
                dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
                return this;
            }

            public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
                dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
                return this;
            }

            /**
             * Lets back and an outside touch close the dialog.
             */
            public Builder setCancelable() {
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                return this;
            }

            /**
             * Shows the dialog and returns it.
             */
            public AlertDialog2 create() {
                // Unlike AlertDialog.Builder.create(), this also shows the dialog; calling it
                // again shows the same dialog.
                dialog.show();
                return dialog;
            }
        }
    }

    /**
     * 消息对话框
     */
    public static final class MessageDialog {

        /**
         * Holds only the builder and is never instantiated.
         */
        private MessageDialog() {
        }

        /**
         * The same builder as {@link AlertDialog2.Builder}.
         */
        public static class DialogBuilderImpl extends AlertDialog2.Builder {

            public DialogBuilderImpl(Context context) {
                super(context);
            }
        }
    }
}
