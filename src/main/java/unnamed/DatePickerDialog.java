package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框. OK passes the picked date to {@link #listener}, or (0, -1, 0) when the
 * "long term" box is checked. The long-term row is hidden until a caller shows
 * {@link #longPeriodLayout}.
 */
public class DatePickerDialog extends AlertDialog implements DatePicker.OnDateChangedListener {

    public final DatePicker datePicker;
    public final CheckBox longPeriodCheckBox;
    public final View longPeriodLayout;
    public DateSetListener listener;

    public DatePickerDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.tacsdk_date_picker_dialog, null);
        datePicker = view.findViewById(R.id.tacsdk_date_picker_dialog_picker);
        longPeriodLayout = view.findViewById(R.id.tacsdk_date_picker_dialog_long_period_layout);
        longPeriodCheckBox = view.findViewById(R.id.tacsdk_date_picker_dialog_long_period);
        longPeriodCheckBox.setText(R.string.tacsdk_validity_long_period);
        // A long-term date has no day to pick, so the picker is off while the box is checked.
        longPeriodCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking re-enables the picker with the date it had.
                datePicker.setEnabled(!isChecked);
            }
        });
        Calendar today = Calendar.getInstance();
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), this);
        // init does not call the listener, so the title for the first date is set here.
        onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.tacsdk_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener must be set before OK is tapped.
                if (longPeriodCheckBox.isChecked()) {
                    // Month -1 marks long term; the picker never gives it.
                    listener.onDateSet(0, -1, 0);
                } else {
                    // clearFocus commits a value still being typed into a picker field before it
                    // is read.
                    datePicker.clearFocus();
                    listener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        // A null listener still closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.tacsdk_cancel), (OnClickListener) null);
    }

    /**
     * Shows the picked date as the title.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, hence + 1: month 0 shows as 1月.
        setTitle(String.format(Locale.CHINA, "%d年%d月%d日", year, monthOfYear + 1, dayOfMonth));
    }

    /**
     * Receives the picked date; month is zero-based.
     */
    public interface DateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
