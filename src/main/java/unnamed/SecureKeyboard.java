/*
 * Shows a custom on-screen keyboard in a PopupWindow for one EditText, in place of the system
 * input method. The constructor builds the popup, turns off the system keyboard, and attaches
 * touch, focus and key listeners. Those listeners show the popup when the field is touched or
 * focused and hide it when focus is lost or Back is pressed. Key presses go through insertText or
 * the backspace branch, which keep three copies of the input in step: the real characters in
 * mPlainText, a string of mask characters in mMaskedText, and the field's visible text. While the
 * popup is open, a one-shot pre-draw listener scrolls the activity content so the field stays
 * above the keyboard.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Letter, number and symbol panels are built lazily and swapped inside panelHolder, which sits in
 * keyboardContainer, the popup's content.
 */
public final class SecureKeyboard {
    /**
     * Kept in QWERTY row order, since createLetterPanel places keys by index ranges 0-9, 10-18 and
     * 19-25.
     */
    private static final String[] LETTER_KEYS = new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};
    private static final String[] DIGIT_KEYS = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * Holds the real typed characters; insertText and the backspace branch edit it at the field's
     * cursor position.
     */
    public SpannableStringBuilder mPlainText;
    private static final String[] SYMBOL_KEYS = new String[]{"[", "]", "{", "}", "#", "%", "^", "*", "+", "=", "_", "\\", "|", "~", "<", ">", "$", ".", ",", "?", "!", "'", "-", "/", ":", ";", "(", ")", "&", "@", "`", "\""};
    /**
     * Index 1 marks the newest typed character. Index 0 marks every older one, and mMaskRunnable
     * rewrites all of them to it.
     */
    private static final char[] MASK_CHARS = new char[]{'•', '●'};
    /**
     * Indexed by the Integer tag of a control button, which controlClickListener switches on: 0
     * shift, 1 letters, 2 numbers, 3 symbols, 4 space, 5 backspace, 6 done.
     */
    private static final String[] CONTROL_LABELS = new String[]{"↑", "ABC", "123", "符", "   ", "←", "完成"};
    /**
     * Has one mask character per insertText call, so it tracks mPlainText's length when keys add
     * one character each; it is what the field shows unless mDirectInput is set.
     */
    public String mMaskedText;
    public LinearLayout numberPanel;
    public LinearLayout symbolPanel;
    public PopupWindow mPopupWindow;
    private Button[] mLetterButtons;
    private Handler mHandler;
    private boolean mUpperCase;
    private Button[] mDigitButtons;
    private ViewGroup keyboardContainer;
    private Button[] mSymbolButtons;
    public LinearLayout letterPanel;
    public LinearLayout panelHolder;
    public EditText mEditText;
    private Activity mActivity;
    public boolean mDirectInput;
    /**
     * Content scroll offset captured in the constructor; each hide of the popup scrolls back to
     * it.
     */
    private int mInitialScrollY;
    private DisplayMetrics mDisplayMetrics;
    private int mKeyTextSize;
    /**
     * 0 means letters, 2 numbers and 1 symbols, as set by controlClickListener.
     */
    public int mPanelMode = 0;
    private boolean mPendingClear;
    /**
     * Kept between shows; the pre-draw listener only overwrites it when the field would be
     * covered.
     */
    private int mScrollY;
    private boolean needScrollTo0 = true;

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN and ACTION_UP are handled, and only while the popup is
            // hidden. Consuming both stops the default touch handling, which could raise the
            // system keyboard.
            if ((motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_DOWN) || SecureKeyboard.this.mPopupWindow.isShowing()) {
                return false;
            }
            // ACTION_DOWN is consumed without action, so only a completed tap opens the keyboard.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                SecureKeyboard.this.hideSoftInput(SecureKeyboard.this.mEditText);
                if (!SecureKeyboard.this.mEditText.hasFocus()) {
                    SecureKeyboard.this.mEditText.requestFocusFromTouch();
                }
                SecureKeyboard.this.showPopup();
            }
            return true;
        }
    };
    /**
     * Gaining focus opens the popup if it is closed, and losing focus always closes it.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        public final void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (!SecureKeyboard.this.mPopupWindow.isShowing()) {
                    SecureKeyboard.this.hideSoftInput(SecureKeyboard.this.mEditText);
                    if (!SecureKeyboard.this.mEditText.hasFocus()) {
                        SecureKeyboard.this.mEditText.requestFocusFromTouch();
                    }
                    SecureKeyboard.this.showPopup();
                }
                // A pending clear wipes all three copies of the text on the next focus gain.
                if (SecureKeyboard.this.mPendingClear) {
                    SecureKeyboard.this.mEditText.setText("");
                    SecureKeyboard.this.mPlainText.clear();
                    SecureKeyboard.this.mMaskedText = "";
                    SecureKeyboard.this.mPendingClear = false;
                }
                return;
            }
            SecureKeyboard.this.hidePopup();
        }
    };
    private View contentView;
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Back closes the custom keyboard first instead of being passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK && SecureKeyboard.this.mPopupWindow != null && SecureKeyboard.this.mPopupWindow.isShowing()) {
                SecureKeyboard.this.mPopupWindow.dismiss();
                return true;
            }
            return false;
        }
    };
    /**
     * The tag of a character key is the exact string to insert, which shift rewrites to keep it in
     * the shown case.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            SecureKeyboard.this.insertText((String) view.getTag());
        }
    };
    /**
     * Wipes all three copies at once. It returns false, so the long press is not marked as
     * consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public final boolean onLongClick(View view) {
            if (SecureKeyboard.this.mEditText.getText().length() > 0) {
                SecureKeyboard.this.mPlainText.clear();
                SecureKeyboard.this.mMaskedText = "";
                SecureKeyboard.this.mEditText.getText().clear();
            }
            return false;
        }
    };
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    int i = 0;
                    // The background is chosen from the state before the toggle: leaving upper
                    // case restores the plain background, and entering it shows the checked one.
                    view.setBackgroundResource(SecureKeyboard.this.mUpperCase ? R.drawable.tacsdk_keycode_bg : R.drawable.tacsdk_keycode_bg_checked);
                    if (SecureKeyboard.this.mUpperCase) {
                        while (i < SecureKeyboard.this.mLetterButtons.length) {
                            String lowerCase = SecureKeyboard.this.mLetterButtons[i].getText().toString().toLowerCase();
                            SecureKeyboard.this.mLetterButtons[i].setText(lowerCase);
                            // The tag must change together with the label, or keyClickListener
                            // would still insert the old case.
                            SecureKeyboard.this.mLetterButtons[i].setTag(lowerCase);
                            i++;
                        }
                    } else {
                        while (i < SecureKeyboard.this.mLetterButtons.length) {
                            String upperCase = SecureKeyboard.this.mLetterButtons[i].getText().toString().toUpperCase();
                            SecureKeyboard.this.mLetterButtons[i].setText(upperCase);
                            SecureKeyboard.this.mLetterButtons[i].setTag(upperCase);
                            i++;
                        }
                    }
                    // XOR with true flips the flag after both the labels and the background have
                    // been updated.
                    SecureKeyboard.this.mUpperCase = true ^ SecureKeyboard.this.mUpperCase;
                    return;
                case 1:
                    // Each panel is created on first use and then reused, so a panel is only
                    // rebuilt after its field is set back to null.
                    if (SecureKeyboard.this.letterPanel == null) {
                        SecureKeyboard.this.letterPanel = SecureKeyboard.this.createLetterPanel();
                    }
                    // panelHolder shows exactly one panel; removeAllViews detaches the current one
                    // before the new one is added.
                    SecureKeyboard.this.panelHolder.removeAllViews();
                    SecureKeyboard.this.panelHolder.addView(SecureKeyboard.this.letterPanel);
                    SecureKeyboard.this.mPanelMode = 0;
                    return;
                case 2:
                    // Reusing numberPanel keeps the shuffled digit order fixed until the panel is
                    // rebuilt.
                    if (SecureKeyboard.this.numberPanel == null) {
                        SecureKeyboard.this.numberPanel = SecureKeyboard.this.createNumberPanel();
                    }
                    SecureKeyboard.this.panelHolder.removeAllViews();
                    SecureKeyboard.this.panelHolder.addView(SecureKeyboard.this.numberPanel);
                    SecureKeyboard.this.mPanelMode = 2;
                    return;
                case 3:
                    if (SecureKeyboard.this.symbolPanel == null) {
                        SecureKeyboard.this.symbolPanel = SecureKeyboard.this.createSymbolPanel();
                    }
                    SecureKeyboard.this.panelHolder.removeAllViews();
                    SecureKeyboard.this.panelHolder.addView(SecureKeyboard.this.symbolPanel);
                    SecureKeyboard.this.mPanelMode = 1;
                    return;
                case 4:
                    SecureKeyboard.this.insertText(" ");
                    return;
                case 5:
                    // Backspace range. The start is clamped to [0, text length]. With no selection
                    // the range becomes the single character before the cursor. Example: cursor at
                    // 3 gives the range [2,3). Cursor at 0 gives start = -1, so nothing is deleted.
                    int start = Math.max(0, Math.min(SecureKeyboard.this.mEditText.getSelectionStart(), SecureKeyboard.this.mEditText.getText().length()));
                    int end = Math.max(0, SecureKeyboard.this.mEditText.getSelectionEnd());
                    if (end <= start) {
                        start = end - 1;
                    }
                    if (start >= 0) {
                        if (SecureKeyboard.this.mPlainText.length() > 0) {
                            // mPlainText is cut with the same range as the field, so positions in
                            // both must stay aligned.
                            SecureKeyboard.this.mPlainText.delete(start, end);
                        }
                        if (!"".equals(SecureKeyboard.this.mMaskedText)) {
                            String masked = SecureKeyboard.this.mMaskedText;
                            // Shortens the mask by the number of deleted characters, (end - start).
                            // This keeps it the same length as mPlainText.
                            SecureKeyboard.this.mMaskedText = masked.substring(0, masked.length() - end + start);
                        }
                        // The field text is cut last, after both stored copies.
                        if (SecureKeyboard.this.mEditText.getText().length() > 0) {
                            SecureKeyboard.this.mEditText.getText().delete(start, end);
                            return;
                        }
                        return;
                    }
                    return;
                case 6:
                    // The downward search starts from the field's grandparent, so the
                    // field must be nested at least two levels deep.
                    View nextFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) SecureKeyboard.this.mEditText.getParent().getParent(), SecureKeyboard.this.mEditText, View.FOCUS_DOWN);
                    if (nextFocus != null) {
                        // If no focusable view lies below, focus is left alone but the popup still
                        // closes.
                        nextFocus.requestFocusFromTouch();
                    }
                    SecureKeyboard.this.hidePopup();
                    return;
                default:
                    return;
            }
        }
    };
    // Scrolls the content up so the edit text stays visible above the keyboard
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        public final boolean onPreDraw() {
            // Removing itself first makes this run only once per showPopup, which re-adds it.
            SecureKeyboard.this.keyboardContainer.getViewTreeObserver().removeOnPreDrawListener(SecureKeyboard.this.preDrawListener);
            int measuredHeight = SecureKeyboard.this.keyboardContainer.getMeasuredHeight();
            // Top of the keyboard in screen pixels, since the popup is pinned to the bottom.
            // Example: height 1920 and keyboard 600 give 1320.
            int keyboardTop = SecureKeyboard.this.mDisplayMetrics.heightPixels - measuredHeight;
            int[] location = new int[2];
            SecureKeyboard.this.mEditText.getLocationOnScreen(location);
            // The variable now holds the field's bottom edge on screen, no longer the keyboard
            // height.
            measuredHeight = location[1] + SecureKeyboard.this.mEditText.getMeasuredHeight();
            if (SecureKeyboard.this.needScrollTo0) {
                SecureKeyboard.this.needScrollTo0 = false;
            }
            if (measuredHeight > keyboardTop) {
                // The scroll is the overlap plus the starting offset plus a 10 px gap. Example:
                // field bottom 1400, keyboard top 1320 and initial scroll 0 give 90.
                SecureKeyboard.this.mScrollY = (measuredHeight - keyboardTop) + SecureKeyboard.this.mInitialScrollY + 10;
            }
            SecureKeyboard.this.contentView.getLayoutParams();
            SecureKeyboard.this.contentView.scrollTo(0, SecureKeyboard.this.mScrollY);
            // Returning true lets the current draw go ahead.
            return true;
        }
    };
    // Replaces the last shown character with a mask bullet
    private Runnable mMaskRunnable = new Runnable() {
        // Rebuilds the mask with MASK_CHARS[0] at the same length, so the newest character's
        // MASK_CHARS[1] disappears. setTextKeepState keeps the cursor where it was.
        public final void run() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < SecureKeyboard.this.mMaskedText.length(); i++) {
                stringBuilder.append(SecureKeyboard.MASK_CHARS[0]);
            }
            SecureKeyboard.this.mMaskedText = stringBuilder.toString();
            SecureKeyboard.this.mEditText.setTextKeepState(SecureKeyboard.this.mMaskedText);
        }
    };

    /**
     * The display metrics and mKeyTextSize must be set before createLetterPanel, because
     * createStyledButton reads both when it sizes keys.
     */
    public SecureKeyboard(Activity activity, EditText editText) {
        this.mActivity = activity;
        this.mEditText = editText;
        this.mPlainText = new SpannableStringBuilder();
        this.mMaskedText = "";
        this.mHandler = new Handler();
        this.contentView = this.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Read before any scrolling, so it is the offset that later hides restore.
        this.mInitialScrollY = this.contentView.getScrollY();
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the system keyboard down for this
        // window.
        this.mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mEditText.setShowSoftInputOnFocus(false);
        } else {
            // Below Lollipop the method is looked up by reflection; any failure is only printed
            // and construction goes on.
            try {
                Method declaredMethod = this.mEditText.getClass().getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(this.mEditText, new Object[]{Boolean.valueOf(false)});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
        this.mDisplayMetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(this.mDisplayMetrics);
        // These three listeners are the only routes that open or close the popup from the field.
        this.mEditText.setOnTouchListener(this.mTouchListener);
        this.mEditText.setOnFocusChangeListener(this.mFocusChangeListener);
        this.mEditText.setOnKeyListener(this.mKeyListener);
        this.contentView.scrollTo(0, this.mInitialScrollY);
        // Screen diagonal in inches; larger screens get larger key text
        double diagonal = Math.sqrt(Math.pow(this.mDisplayMetrics.widthPixels, 2.0) + Math.pow(this.mDisplayMetrics.heightPixels, 2.0));
        double dpi = this.mDisplayMetrics.density * 160.0f;
        // A diagonal over 7.1 inches gives 28 sp text, otherwise 18. Example: 1080x1920 at density
        // 3 is about 2203 px over 480 dpi, about 4.6 inches, so 18.
        this.mKeyTextSize = diagonal / dpi > 7.1 ? 28 : 18;
        this.letterPanel = createLetterPanel();
        // The letter panel is built before the popup because it is the panel shown first.
        this.keyboardContainer = (ViewGroup) LayoutInflater.from(this.mActivity).inflate(R.layout.tacsdk_keyboard_container, null);
        this.panelHolder = new LinearLayout(this.mActivity);
        this.keyboardContainer.addView(this.panelHolder);
        this.panelHolder.addView(this.letterPanel);
        if (this.mPopupWindow == null) {
            // The popup is full screen width and WRAP_CONTENT high.
            this.mPopupWindow = new PopupWindow(this.keyboardContainer, this.mDisplayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.mPopupWindow.setContentView(this.keyboardContainer);
        }
        ColorDrawable colorDrawable = new ColorDrawable(this.mActivity.getResources().getColor(R.color.tacsdk_keyboard_bg));
        this.mPopupWindow.setBackgroundDrawable(colorDrawable);
        // A non-focusable popup leaves input focus with the activity, so the EditText keeps focus
        // and its listeners while keys are tapped.
        this.mPopupWindow.setFocusable(false);
        this.mPopupWindow.setTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.mPopupWindow.setAttachedInDecor(true);
        }
        this.mPopupWindow.setClippingEnabled(false);
        // Any dismissal, including Back, restores the starting scroll offset.
        this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public final void onDismiss() {
                SecureKeyboard.this.contentView.scrollTo(0, SecureKeyboard.this.mInitialScrollY);
                SecureKeyboard.this.needScrollTo0 = true;
            }
        });
    }

    /**
     * Key widths come from layout weights. Row 2 sums to 20 (3 + 7 x 2 + 3), so each letter there
     * gets a tenth of the width, the same as in row 0.
     */
    public final LinearLayout createLetterPanel() {
        LinearLayout panel = createRowLayout();
        LinearLayout[] rows = new LinearLayout[]{createHorizontalRow(), createHorizontalRow(), createHorizontalRow(), createHorizontalRow()};
        panel.addView(rows[0]);
        panel.addView(rows[1]);
        panel.addView(rows[2]);
        panel.addView(rows[3]);
        this.mLetterButtons = new Button[LETTER_KEYS.length];
        for (int i = 0; i < 10; i++) {
            this.mLetterButtons[i] = createKeyButton(LETTER_KEYS[i], 1);
            rows[0].addView(this.mLetterButtons[i]);
        }
        // Padding each side by a twentieth of the width leaves nine tenths for row 1's nine keys,
        // so they also get a tenth each. Example: width 1080 gives 54 px.
        int padding = this.mDisplayMetrics.widthPixels / 20;
        rows[1].setPadding(padding, 0, padding, 0);
        for (int i = 10; i < 19; i++) {
            this.mLetterButtons[i] = createKeyButton(LETTER_KEYS[i], 1);
            rows[1].addView(this.mLetterButtons[i]);
        }
        // Shift and backspace sit around the last seven letters with weight 3 each.
        rows[2].addView(createControlButton(0, 3));
        for (int i = 19; i < 26; i++) {
            this.mLetterButtons[i] = createKeyButton(LETTER_KEYS[i], 2);
            rows[2].addView(this.mLetterButtons[i]);
        }
        rows[2].addView(createControlButton(5, 3));
        // Indices 2 and 3 add the number and symbol switches; the space key takes weight 3 and
        // done takes 1.
        for (int i = 2; i <= 3; i++) {
            rows[3].addView(createControlButton(i, 1));
        }
        rows[3].addView(createControlButton(4, 3));
        rows[3].addView(createControlButton(6, 1));
        return panel;
    }

    /**
     * Builds a four-row pad whose digit order is random each time this runs.
     */
    public final LinearLayout createNumberPanel() {
        LinearLayout panel = createRowLayout();
        LinearLayout[] rows = new LinearLayout[]{createHorizontalRow(), createHorizontalRow(), createHorizontalRow(), createHorizontalRow()};
        panel.addView(rows[0]);
        panel.addView(rows[1]);
        panel.addView(rows[2]);
        panel.addView(rows[3]);
        String[] digits = DIGIT_KEYS;
        ArrayList digitList = new ArrayList();
        Collections.addAll(digitList, digits);
        // The shuffle works on a copy made by Collections.addAll, so DIGIT_KEYS keeps its order.
        Collections.shuffle(digitList);
        digits = (String[]) digitList.toArray(new String[0]);
        this.mDigitButtons = new Button[digits.length];
        // i / 3 sends digits 0-2 to row 0, 3-5 to row 1 and 6-8 to row 2, each key a third of the
        // width.
        for (int i = 0; i < 9; i++) {
            this.mDigitButtons[i] = createKeyButton(digits[i], 1);
            rows[i / 3].addView(this.mDigitButtons[i]);
        }
        rows[3].addView(createControlButton(1, 1));
        rows[3].addView(createControlButton(3, 1));
        // Row 3 weights sum to 6, so the last digit with weight 2 is also a third wide, like the
        // keys above it.
        this.mDigitButtons[9] = createKeyButton(digits[9], 2);
        rows[3].addView(this.mDigitButtons[9]);
        rows[3].addView(createControlButton(5, 1));
        rows[3].addView(createControlButton(6, 1));
        return panel;
    }

    /**
     * Thirty symbols fill three rows of ten; the last two flank the space key in row 3.
     */
    public final LinearLayout createSymbolPanel() {
        LinearLayout panel = createRowLayout();
        LinearLayout[] rows = new LinearLayout[]{createHorizontalRow(), createHorizontalRow(), createHorizontalRow(), createHorizontalRow()};
        panel.addView(rows[0]);
        panel.addView(rows[1]);
        panel.addView(rows[2]);
        panel.addView(rows[3]);
        this.mSymbolButtons = new Button[SYMBOL_KEYS.length];
        // i / 10 gives the row: 0-9, 10-19 and 20-29.
        for (int i = 0; i < 30; i++) {
            this.mSymbolButtons[i] = createKeyButton(SYMBOL_KEYS[i], 1);
            rows[i / 10].addView(this.mSymbolButtons[i]);
        }
        rows[3].addView(createControlButton(1, 1));
        rows[3].addView(createControlButton(2, 1));
        this.mSymbolButtons[30] = createKeyButton(SYMBOL_KEYS[30], 1);
        rows[3].addView(this.mSymbolButtons[30]);
        rows[3].addView(createControlButton(4, 2));
        this.mSymbolButtons[31] = createKeyButton(SYMBOL_KEYS[31], 1);
        rows[3].addView(this.mSymbolButtons[31]);
        rows[3].addView(createControlButton(5, 1));
        rows[3].addView(createControlButton(6, 1));
        return panel;
    }

    /**
     * A vertical column that fills the width and has margins from the key margin dimension; each
     * panel stacks its four rows in it.
     */
    private LinearLayout createRowLayout() {
        LinearLayout linearLayout = new LinearLayout(this.mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.tacsdk_keyboard_key_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * One full-width horizontal row; keys share its width by their weights.
     */
    private LinearLayout createHorizontalRow() {
        LinearLayout linearLayout = new LinearLayout(this.mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * A character key. Its tag is the text to insert, and setAllCaps(false) keeps the label in the
     * case that shift sets.
     */
    private Button createKeyButton(String label, int weight) {
        Button button = createStyledButton(label, weight);
        button.setTag(label);
        button.setAllCaps(false);
        button.setOnClickListener(this.keyClickListener);
        return button;
    }

    /**
     * A control key tagged with its CONTROL_LABELS index. Only backspace (5) also gets the
     * long-press clear.
     */
    private Button createControlButton(int control, int weight) {
        Button button = createStyledButton(CONTROL_LABELS[control], weight);
        button.setTag(Integer.valueOf(control));
        button.setOnClickListener(this.controlClickListener);
        if (control == 5) {
            button.setOnLongClickListener(this.longClickListener);
        }
        return button;
    }

    private Button createStyledButton(String label, int weight) {
        Button button = new Button(this.mActivity);
        int height = this.mDisplayMetrics.heightPixels / 14;
        // Zero width plus a weight makes LinearLayout split the row by weight. The height is one
        // fourteenth of the screen, such as 137 px on a 1920 px screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, height);
        layoutParams.weight = (float) weight;
        int margin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.tacsdk_keyboard_key_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        button.setText(label);
        button.setTextSize((float) this.mKeyTextSize);
        // Key labels are opaque black.
        button.setTextColor(Color.BLACK);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundResource(R.drawable.tacsdk_keycode_bg);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Does nothing if the popup is already open, so the pre-draw listener is never added twice.
     */
    public final void showPopup() {
        if (!this.mPopupWindow.isShowing()) {
            // Added before showing so the scroll is computed on the container's first draw, once
            // its height has been measured.
            this.keyboardContainer.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            // The popup is pinned to the bottom of
            // the screen.
            this.mPopupWindow.showAtLocation(this.mEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Closes the system keyboard if it has opened for the field's window.
     */
    private void hideSoftInput(EditText editText) {
        ((InputMethodManager) this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Inserts one key's text at the cursor and updates all three copies; it is called by the key
     * listeners and by setText.
     */
    private void insertText(String text) {
        // The cursor is clamped to the text length, and to 0 when getSelectionStart reports no
        // selection as -1.
        int position = Math.max(0, Math.min(this.mEditText.getSelectionStart(), this.mEditText.getText().length()));
        this.mPlainText.insert(position, text);
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // The mask is rebuilt from its current length, so the new mark is always appended at the
        // end wherever the cursor is. Example: two older marks plus one key give two MASK_CHARS[0]
        // then one MASK_CHARS[1].
        while (i < this.mMaskedText.length()) {
            stringBuilder.append(MASK_CHARS[0]);
            i++;
        }
        stringBuilder.append(MASK_CHARS[1]);
        this.mMaskedText = stringBuilder.toString();
        // In direct mode the real character goes into the field, and mMaskedText is still kept but
        // never shown.
        if (this.mDirectInput) {
            this.mEditText.getText().insert(position, text);
        } else {
            this.mEditText.setTextKeepState(this.mMaskedText);
            // Removing first keeps only one pending run, so the newest mark stays visible until
            // 500 ms after the last key.
            this.mHandler.removeCallbacks(this.mMaskRunnable);
            this.mHandler.postDelayed(this.mMaskRunnable, 500);
        }
        // Moves the cursor past the inserted text, which assumes it is one character long, as
        // every key supplies.
        this.mEditText.setSelection(position + 1);
        hideSoftInput(this.mEditText);
    }

    /**
     * Clears all three copies, then replays the string one character at a time through insertText,
     * so the stored text and mask match typed input. Null or empty leaves everything cleared.
     */
    public final void setText(String text) {
        this.mPlainText.clear();
        this.mMaskedText = "";
        this.mEditText.getText().clear();
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < text.length(); i++) {
                insertText(text.substring(i, i + 1));

            }
        }
    }

    /**
     * Safe to call when closed or before the popup exists; it restores the scroll before
     * dismissing, and the dismiss listener restores it again.
     */
    public final void hidePopup() {
        if (this.mPopupWindow != null && this.mPopupWindow.isShowing()) {
            this.contentView.scrollTo(0, this.mInitialScrollY);
            this.mPopupWindow.dismiss();
        }
    }
}
