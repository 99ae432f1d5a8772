package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a tap on a row of the list inside a dialog to a dialog button listener, with the row
 * position as the button index.
 */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {

    private final Dialogs.AlertDialog2.Builder builder;
    private final DialogInterface.OnClickListener listener;

    public DialogItemClickListener(Dialogs.AlertDialog2.Builder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // builder.dialog exists from the builder's construction, so it is never null here. Row
        // positions start at 0, apart from the negative button constants.
        listener.onClick(builder.dialog, position);
    }
}
