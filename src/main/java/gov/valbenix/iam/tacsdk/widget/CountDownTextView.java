/*
 * Shows a countdown: startCountDown disables the view and, once per second, sets its text to its
 * hint followed by the whole seconds left in brackets. When time runs out the view is enabled
 * again and the text falls back to the hint alone. The duration comes from a styled attribute, and
 * detaching the view cancels the timer.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时
 */
public class CountDownTextView extends TextView {
    private int millisInFuture;
    private CountDownTimer countDownTimer;
    public boolean counting;

    public CountDownTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CountDownTextView);
        // Without the attribute the countdown lasts 180,000 ms, that is 180 seconds.
        millisInFuture = typedArray.getInt(R.styleable.CountDownTextView_millisInFuture, 180_000);
        typedArray.recycle();
    }

    public final void startCountDown() {
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public final void onFinish() {
                counting = false;
                CountDownTextView.this.setEnabled(true);
                CountDownTextView.this.setText(getHint());
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                // Seconds are truncated, so with 179,400 ms left and a hint of "Send" the text
                // becomes "Send(179s)".
                CountDownTextView.this.setText(getHint() + String.format("(%ss)", millisUntilFinished / 1000));
            }
        };
        // counting is set before the timer starts and cleared only in onFinish, so callers can
        // read it to tell whether a countdown is still running.
        counting = true;
        countDownTimer.start();
        CountDownTextView.this.setEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A countdown still running stops with the view, so the timer no longer holds it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
