/*
 * A text field that runs in one of three modes chosen by dataType: typed text, a date picked in a
 * dialog, or a value set by clicking. In the dialog and click modes the value lives in the view
 * tag, not in the text. getValue is the single read path, and afterTextChanged uses it to refresh
 * hasValue and notify value listeners. Touches go to a clear icon drawn in onDraw, to a toggle
 * icon in the right compound drawable, or to the date dialog, whose range and default date can
 * follow a linked start or end field and a birthday. Password fields in an Activity get a secure
 * keyboard, and save, restore, paste and visibility changes keep it in step.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.DatePickerDialog;
import unnamed.InputValidator;
import unnamed.SecureKeyboard;

public class InfoItemEdit extends EditText implements TextWatcher, DatePickerDialog.DateSetListener {

    /**
     * Null until the first setOnFocusChangeListener call, which also installs the one dispatcher
     * on the superclass that forwards to every entry in order.
     */
    private List<OnFocusChangeListener> focusChangeListeners;
    /**
     * Listener passed to setOnTouchListener; the wrapper consults it only for touches outside the
     * clear icon and right icon areas.
     */
    private OnTouchListener userTouchListener;

    /**
     * Created in onAttachedToWindow only for password fields hosted in an Activity; when present,
     * getValue reads its plain text instead of the visible text.
     */
    private SecureKeyboard valuePopup;

    // 0: plain text, 1: date picked from a dialog, 2: value set by clicking
    private int dataType = 0;
    /**
     * True when getValue is non-empty, refreshed on every text change; linked date fields read it
     * to decide whether to prefill a default date.
     */
    private boolean hasValue;

    /**
     * hasFocused turns true on the first focus gain, so validation coloring never runs before the
     * user has visited the field.
     */
    private boolean hasFocused, rightChecked;
    private boolean showRightIndicator;
    /**
     * Drawable resource ids for the right icon, read from attributes with eye icons as defaults.
     */
    private int rightUncheckedIcon, rightCheckedIcon;

    private Drawable clearIcon;
    private DatePickerDialog datePicker;
    /**
     * Set by setIdcardCode; used as the earliest pickable date and as the base for age in the
     * validity rules.
     */
    private Calendar birthday;
    /**
     * Linked fields whose dialog dates bound this field's dialog from below and from above.
     */
    private InfoItemEdit startInfoItemEdit, endInfoItemEdit;

    /**
     * A set, so adding the same listener twice keeps one entry and each change calls it once.
     */
    private Set<OnValueChangedListener> valueChangedListeners = new HashSet<>();
    private OnRightCheckedChangedListener onRightCheckedChangedListener;
    private InputValidator validator;

    public InfoItemEdit(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public InfoItemEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public InfoItemEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Builds a Calendar at midnight of the picker's current date, used to turn a linked picker
     * into a min or max bound in milliseconds.
     */
    private static Calendar toCalendar(DatePicker datePicker) {
        Calendar ret = Calendar.getInstance();
        ret.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                0, 0, 0);
        return ret;
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Registered first so that every later text change, including those from setText, reaches
        // afterTextChanged.
        addTextChangedListener(this);
        // Load attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.InfoItemEdit, defStyle, defStyle);

        dataType = typedArray.getInt(R.styleable.InfoItemEdit_dataType, 0);

        showRightIndicator = typedArray.getBoolean(R.styleable.InfoItemEdit_showRightIndicator, false);

        rightCheckedIcon = typedArray.getResourceId(R.styleable.InfoItemEdit_rightChecked, R.drawable.ic_tacsdk_eye_blue);

        rightUncheckedIcon = typedArray.getResourceId(R.styleable.InfoItemEdit_rightUnchecked, R.drawable.ic_tacsdk_eye_gray);

        int validatorType = typedArray.getInt(R.styleable.InfoItemEdit_validator, 0);
        // If the type cannot be turned into a validator, the error is printed and validator stays
        // null, so the field accepts any value and no focus coloring is installed.
        try {
            validator = InputValidator.fromType(validatorType);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        typedArray.recycle();

        clearIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(
                R.drawable.ic_tacsdk_clear, getContext().getTheme()) :
                getResources().getDrawable(R.drawable.ic_tacsdk_clear);

        // The icon is drawn by hand in onDraw and hit-tested by its bounds, so its bounds must be
        // set here; with the default empty bounds it would neither show nor take touches.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // Dialog and click modes take no typed input, so the input type is cleared.
        if (dataType == 1 || dataType == 2) {
            setInputType(InputType.TYPE_NULL);
        }
        updateRightIcon();

        if (validator != null) {
            // Goes through the overridden setOnFocusChangeListener, so it becomes the first entry
            // in the list and later listeners are added beside it rather than replacing it.
            setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only a focus loss after at least one focus gain colors the text by validity;
                    // gaining focus resets to the normal color so the user edits without the
                    // failure color.
                    if (hasFocused && !hasFocus) {
                        int colorRes = isValid() ? R.color.tacsdk_text_normal :
                                R.color.tacsdk_text_validate_failed;
                        setTextColor(getResources().getColor(colorRes));
                    }
                    if (hasFocus) {
                        hasFocused = true;
                        setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                    }
                }
            });
        }
    }

    /**
     * True for touches in the strip between the inner and outer right padding edges, which holds
     * the right compound drawable. Example: width 600, total right padding 80 and right padding 16
     * give x from 520 to 584.
     */
    private boolean isTouchInRightPadding(MotionEvent e) {
        return e.getX() > getWidth() - getTotalPaddingRight() && e.getX() < (getWidth() - getPaddingRight());
    }

    /**
     * The dialog is made lazily and only in date mode; for other modes datePicker stays null.
     */
    private void ensureDatePicker() {
        if (dataType == 1 && datePicker == null) {
            datePicker = new DatePickerDialog(getContext());
            datePicker.listener = this;
        }
    }

    /**
     * The clear icon occupies its own width just left of the right drawable strip, matching where
     * onDraw puts it. With width 600, total right padding 80 and a 40-wide icon, the hit range is
     * x from 480 to 520.
     */
    private boolean isTouchOnClearIcon(MotionEvent e) {
        int clearendx = getWidth() - getTotalPaddingRight();
        int clearstartx = clearendx - clearIcon.getBounds().width();
        return e.getX() < clearendx && e.getX() > clearstartx;
    }

    /**
     * Only the hidden and visible password variations count; other input types, even text ones, do
     * not.
     */
    private boolean isPasswordInput() {
        return (getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                (getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one: the checked or
     * unchecked icon, or none when the indicator is hidden.
     */
    private void updateRightIcon() {
        int res = rightChecked ? rightCheckedIcon : rightUncheckedIcon;
        Drawable rightIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(res, getContext().getTheme()) :
                getResources().getDrawable(res);

        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], !showRightIndicator ? null : rightIcon, drawables[3]);
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so one is added: month index 2 and day 7 end in "0307"
        // after the four-digit year.
        String date = String.format(Locale.US, "%04d%02d%02d", year, month + 1, dayOfMonth);
        getTag();
        String text = getText().toString();
        // The tag is set before setText so that the afterTextChanged run triggered by setText
        // reads the new date through getValue. If the text already matches, setText is skipped and
        // no value listeners fire.
        setTag(date);

        // A formatted date equal to this string shows the long-period label as text instead of
        // digits, while the tag still holds the digits.
        if ("00000000".equals(date)) {
            if (!getContext().getString(R.string.tacsdk_validity_long_period).equals(text)) {
                setText(R.string.tacsdk_validity_long_period);
            }
        } else if (!date.equals(text)) {
            setText(date);
        }
    }

    /**
     * With no validator every value, including an empty one, counts as valid.
     */
    public final boolean isValid() {
        return validator == null || validator.validate(getValue());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses getValue rather than s, so in date and click modes the tag decides, and with a
        // secure keyboard its plain text does.
        hasValue = !TextUtils.isEmpty(getValue());
        for (OnValueChangedListener l : valueChangedListeners) {
            l.onValueChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public int getDataType() {
        return dataType;
    }

    public OnRightCheckedChangedListener getOnRightCheckedChangedListener() {
        return onRightCheckedChangedListener;
    }

    public InputValidator getValidator() {
        return validator;
    }

    /**
     * Modes 1 and 2 return the tag as text, or an empty string when no tag is set.
     */
    public String getValue() {
        if (dataType == 1 || dataType == 2) {
            return getTag() != null ? getTag().toString() : "";
        } else {
            if (valuePopup == null) {
                return getText().toString();
            } else {
                // With a secure keyboard the visible text is not the value, so the keyboard's
                // plain text is returned instead.
                return valuePopup.mPlainText.toString();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // The secure keyboard is attached only to a password field hosted directly in an
            // Activity. Every other field reads its value straight from the text. A field attached
            // again keeps its keyboard and the password in it.
            if (isPasswordInput() && valuePopup == null) {
                valuePopup = new SecureKeyboard(activity, this);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (valuePopup != null) {
            // The showing state is captured before hiding so the popup can be shown again after
            // the panels are rebuilt.
            boolean shown = valuePopup.mPopupWindow != null && valuePopup.mPopupWindow.isShowing();
            valuePopup.hidePopup();
            valuePopup.panelHolder.removeAllViews();
            // All three panels are rebuilt, and only the one matching mPanelMode (0, 1 or 2) is
            // put back into the holder; any other mode leaves the holder empty.
            valuePopup.letterPanel = valuePopup.createLetterPanel();
            valuePopup.symbolPanel = valuePopup.createSymbolPanel();
            valuePopup.numberPanel = valuePopup.createNumberPanel();

            if (valuePopup.mPanelMode == 0) {
                valuePopup.panelHolder.addView(valuePopup.letterPanel);
            } else if (valuePopup.mPanelMode == 1) {
                valuePopup.panelHolder.addView(valuePopup.symbolPanel);
            } else if (valuePopup.mPanelMode == 2) {
                valuePopup.panelHolder.addView(valuePopup.numberPanel);
            }
            if (shown) {
                valuePopup.showPopup();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clear icon shows only in plain text mode with text and focus, the same conditions
        // onTouchEvent checks before clearing.
        if (getText().length() != 0 && getDataType() == 0) {
            if (hasFocus()) {
                int intrinsicWidth = clearIcon.getBounds().width();
                int intrinsicHeight = clearIcon.getBounds().height();
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                // Height of the content area between the top and bottom compound paddings.
                int textheight = (getBottom() - getTop()) - getCompoundPaddingBottom() - getCompoundPaddingTop();
                //x:scollX+右边  减去 右边的填充
                int x = (scrollX + ((getRight() - getLeft()) - getTotalPaddingRight())) - intrinsicWidth;
                // Centers the icon vertically in the content area, and the scroll offsets keep it
                // fixed while the text scrolls. With height 120, compound paddings of 20 and a
                // 40-high icon, textheight is 80 and y is scrollY + 20 + 20.
                int y = scrollY + getCompoundPaddingTop() + (textheight - intrinsicHeight) / 2;
                // save and restore undo the translate, so later drawing is not shifted.
                canvas.save();
                canvas.translate(x, y);
                clearIcon.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // States of any other class are passed to the superclass whole.
        if (state instanceof MySaveState) {
            MySaveState ss = (MySaveState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            // The visible text restored by the superclass is only bullets and is cleared, as the
            // password is not saved. A keyboard already attached is cleared through setText, so
            // the masked and real buffers match again.
            if (isPasswordInput()) {
                setText("");
                if (valuePopup != null) {
                    valuePopup.setText((String) ss.tag);
                }
            }
            // Restoring the mode matters because getValue reads the tag only in modes 1 and 2.
            setTag(ss.tag);
            setDataType(ss.dataType);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {

        // The real password is kept out of the saved state: a password field's tag is cleared
        // before saving, and its visible text is only bullets.
        if (isPasswordInput() && valuePopup != null) {
            setTag(null);
        }
        Parcelable parcelable = super.onSaveInstanceState();

        MySaveState ss = new MySaveState(parcelable);

        // Only a Serializable tag survives; any other tag is dropped and comes back null.
        if (getTag() instanceof Serializable) {
            ss.tag = (Serializable) getTag();
        }
        // dataType is saved too, so a mode changed through setDataType is kept.
        ss.dataType = dataType;
        return ss;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // before holds the real value and origin the visible text, both taken just before the
        // paste and only when a secure keyboard is present.
        String before = "";
        String origin = "";
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            if (valuePopup != null) {
                before = getValue();
                origin = getText().toString();
            }
        }
        boolean ret = super.onTextContextMenuItem(id);

        if (ret && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            if (valuePopup != null) {
                String text = getText().toString();
                // Swaps the old visible text inside the pasted result for the real value, then
                // empties the visible text and hands the whole string to the keyboard. Example:
                // real "ab" shown as two bullets, with "cd" pasted after them, gives "abcd".
                text = text.replace(origin, before);
                setText("");
                valuePopup.setText(text);
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Click mode consumes ACTION_DOWN so the gesture continues, and runs performClick
                // on ACTION_UP; only when no click listener handles it does the superclass see the
                // event.
                if (dataType == 2) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!performClick()) {
                            return super.onTouchEvent(event);
                        }
                    }
                    return true;
                } else if (dataType == 1) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        ensureDatePicker();

                        Calendar today = Calendar.getInstance();
                        DatePicker picker = datePicker.datePicker;
                        // Resets the upper limit each time the dialog opens, so a bound from an
                        // earlier opening does not linger when no end field is linked.
                        picker.setMaxDate(Long.MAX_VALUE);

                        if (birthday != null) {
                            // The birthday is the first lower bound; a linked start field
                            // overrides it below.
                            picker.setMinDate(birthday.getTimeInMillis());
                        }

                        if (startInfoItemEdit != null) {
                            DatePicker linkedPicker = startInfoItemEdit.datePicker.datePicker;
                            picker.setMinDate(toCalendar(linkedPicker).getTimeInMillis());

                            // A default end date is filled only when the start field has a value
                            // and this one has none, so a date the user already chose is kept.
                            if (startInfoItemEdit.hasValue && !hasValue) {
                                int validityYears = 20;

                                if (birthday != null) {
                                    // Age is counted in whole calendar years at the start year,
                                    // ignoring month and day.
                                    long years = linkedPicker.getYear() - birthday.get(Calendar.YEAR);

                                    // Ages under 16 give 5 years, under 25 give 10, under 46 give
                                    // 20, and older gives 0, the long-period case. Example: an age
                                    // of 20 adds 10 years to the start year.
                                    if (years < 16) {
                                        validityYears = 5;
                                    } else if (years < 25) {
                                        validityYears = 10;
                                    } else if (years < 46) {
                                        validityYears = 20;
                                    } else {
                                        validityYears = 0;
                                    }
                                }
                                // The "validityYears" value is added to the start year here. For
                                // example, a start date of 2010-03-05 and an age of 30 give an end
                                // date of 2030-03-05.
                                picker.updateDate(linkedPicker.getYear() + validityYears, linkedPicker.getMonth(), linkedPicker.getDayOfMonth());
                                // With zero years the long-period box is ticked and the picker
                                // disabled; a linked start field reads that through isEnabled.
                                if (validityYears == 0) {
                                    datePicker.longPeriodCheckBox.setChecked(true);
                                    datePicker.datePicker.setEnabled(false);
                                }
                            }
                        }

                        if (endInfoItemEdit != null) {
                            DatePicker linkedPicker = endInfoItemEdit.datePicker.datePicker;
                            picker.setMaxDate(toCalendar(linkedPicker).getTimeInMillis());
                            // The reverse default: a start date is filled only when the end field
                            // has a value, this field is empty and the end picker is enabled, so a
                            // long-period end date never sets one.
                            if (endInfoItemEdit.hasValue && !hasValue && linkedPicker.isEnabled() == true) {
                                int validityYears = 20;

                                if (birthday != null) {
                                    long years = linkedPicker.getYear() - birthday.get(Calendar.YEAR);

                                    // Age here is taken at the end year, with limits 21, 35 and 66
                                    // for 5, 10 and 20 years. Example: an age of 30 at the end
                                    // year moves back 10 years.
                                    if (years < 21) {
                                        validityYears = 5;
                                    } else if (years < 35) {
                                        validityYears = 10;
                                    } else if (years < 66) {
                                        validityYears = 20;
                                    } else {
                                        validityYears = 0;
                                    }
                                }
                                picker.updateDate(linkedPicker.getYear() - validityYears, linkedPicker.getMonth(), linkedPicker.getDayOfMonth());
                            }
                        }

                        datePicker.show();

                    }
                    // Date mode consumes both down and up, so the superclass never receives them.
                    return true; // handled
                } else {
                    // Both down and up in the right strip are consumed, but the toggle only
                    // happens on up, so one tap flips it once.
                    if (showRightIndicator && isTouchInRightPadding(event)) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            boolean newChecked = !rightChecked;
                            setRightChecked(newChecked);
                            updateRightIcon();
                            if (isPasswordInput()) {
                                // For password fields the checked state also reveals or hides the
                                // text.
                                setPasswordVisible(newChecked);
                            }
                        }
                        return true;
                    } else {
                        // The clear check only runs outside the indicator area and only when there
                        // is text and focus, as onDraw shows the icon, so touches elsewhere reach
                        // normal editing.
                        if ((getText().length() > 0) && hasFocus() && isTouchOnClearIcon(event)) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                setText(null);
                                if (valuePopup != null) {
                                    valuePopup.setText(null);
                                }
                            }
                            return true;
                        }
                    }
                    // Other touches in text mode, and every action besides down and up, fall
                    // through to normal text handling.
                    break;
                }
        }
        return super.onTouchEvent(event);
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * The linked field's dialog is created now so its picker can be read as a bound; it is created
     * only if that field is already in date mode.
     */
    public void setEndInfoItemEdit(InfoItemEdit endInfoItemEdit) {
        endInfoItemEdit.ensureDatePicker();
        this.endInfoItemEdit = endInfoItemEdit;
    }

    /**
     * Reads year, month and day from fixed positions: characters 6 to 13 for an 18-character code,
     * or characters 6 to 11 with the century prefixed as 19 for a 15-character code.
     */
    public void setIdcardCode(String code) {
        try {
            int year = 0, month = 0, day = 0;

            if (code.length() == 18) { //二代身份证
                year = Integer.parseInt(code.substring(6, 10));
                month = Integer.parseInt(code.substring(10, 12));
                day = Integer.parseInt(code.substring(12, 14));
            } else if (code.length() == 15) { //一代身份证
                year = Integer.parseInt("19" + code.substring(6, 8));
                month = Integer.parseInt(code.substring(8, 10));
                day = Integer.parseInt(code.substring(10, 12));
            }

            // Set only after all parsing succeeds, so a code that fails to parse leaves the
            // previous birthday; a code of another length gives zeros for all three parts.
            birthday = Calendar.getInstance();
            // Months in the code are 1-based and Calendar months are zero-based, hence the minus
            // one.
            birthday.set(year, month - 1, day);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInputType(int type) {
        // The right icon is refreshed after every input type change, which covers password
        // visibility switches.
        super.setInputType(type);
        updateRightIcon();
    }

    public void setLongPeroidVisibility(boolean visible) {
        ensureDatePicker();
        // Shows or hides the long-period option in this field's dialog, creating the dialog first.
        datePicker.longPeriodLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {

        if (focusChangeListeners == null) {
            focusChangeListeners = new ArrayList<>();
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    for (OnFocusChangeListener l : focusChangeListeners) {
                        l.onFocusChange(v, hasFocus);
                    }
                }
            });
        }

        // Listeners accumulate and are never removed; passing the same one twice calls it twice.
        focusChangeListeners.add(l);
    }

    public void setOnRightCheckedChangedListener(OnRightCheckedChangedListener onRightCheckedChangedListener) {
        this.onRightCheckedChangedListener = onRightCheckedChangedListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        userTouchListener = l;
        // Each call installs a new wrapper that replaces the earlier one, and only the latest user
        // listener is kept.
        super.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (dataType == 1 || dataType == 2) {
                    // Date and click fields get the null input type again on every touch.
                    InfoItemEdit.this.setInputType(InputType.TYPE_NULL);
                }

                // Touches on the clear icon or the right strip return false, so they reach
                // onTouchEvent instead of the user listener.
                if (isTouchOnClearIcon(event) || isTouchInRightPadding(event)) {
                    return false;
                } else if (userTouchListener != null) {
                    return userTouchListener.onTouch(v, event);
                } else {
                    return false;
                }
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener l) {
        valueChangedListeners.add(l);
    }

    public void setPasswordVisible(boolean visible) {
        // Goes through the overridden setInputType, so the right icon is refreshed too.
        setInputType(visible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (valuePopup != null) {
            // With a keyboard present, visible mode shows its plain text and hidden mode its
            // masked text, both set through setTextKeepState so the cursor position is kept.
            valuePopup.mDirectInput = visible;
            if (valuePopup.mDirectInput) {
                valuePopup.mEditText.setTextKeepState(valuePopup.mPlainText.toString());
            } else {
                valuePopup.mEditText.setTextKeepState(valuePopup.mMaskedText);
            }
        }
    }

    /**
     * Only the icon changes; password visibility changes only through the touch toggle or
     * setPasswordVisible.
     */
    public void setRightChecked(boolean rightChecked) {
        this.rightChecked = rightChecked;
        updateRightIcon();
    }

    public void setShowRightIndicator(boolean showRightIndicator) {
        this.showRightIndicator = showRightIndicator;
        updateRightIcon();
    }

    /**
     * Same as setEndInfoItemEdit, for the lower bound.
     */
    public void setStartInfoItemEdit(InfoItemEdit startInfoItemEdit) {
        startInfoItemEdit.ensureDatePicker();
        this.startInfoItemEdit = startInfoItemEdit;
    }

    public void setValidator(InputValidator validator) {
        this.validator = validator;
    }

    public interface OnRightCheckedChangedListener {

    }

    /**
     * Called after every text change, including programmatic setText calls.
     */
    public interface OnValueChangedListener {
        void onValueChanged();
    }

    /**
     * Saved state that adds the tag and the mode to the superclass's text state.
     */
    public static class MySaveState extends BaseSavedState {
        public static final Creator<MySaveState> CREATOR = new Creator<MySaveState>() {
            public MySaveState createFromParcel(Parcel source) {
                return new MySaveState(source);
            }

            public MySaveState[] newArray(int size) {
                return new MySaveState[size];
            }
        };
        /**
         * Written and read in the same order, tag then dataType; changing one side without the
         * other breaks restoring.
         */
        Serializable tag;
        int dataType;

        public MySaveState(Parcelable superState) {
            super(superState);
        }

        public MySaveState(Parcel in) {
            super(in);
            tag = in.readSerializable();
            dataType = in.readInt();
        }

        @Override
        public String toString() {
            return "MySaveState{" +
                    "tag=" + tag +
                    ", dType=" + dataType +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(tag);
            out.writeInt(dataType);
        }
    }
}
