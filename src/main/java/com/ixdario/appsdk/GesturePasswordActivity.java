/*
 * PatternView collects dot indices 0-8 while the finger moves, and on lift turns them into digits
 * 1-9 and hands them to onPatternDrawn. That method either finishes with the result or shows a
 * retry prompt and keeps the screen open.
 */
package com.ixdario.appsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture password screen that GestureManager starts for a result: the user joins at least four
 * of nine dots, and the dots' numbers (1-9, in the order drawn) come back as the extra
 * "KEY_GESTURE_PASSWORD". Back gives RESULT_CANCELED.
 */
public class GesturePasswordActivity extends Activity {

    public static final String KEY_GESTURE_PASSWORD = "KEY_GESTURE_PASSWORD";

    private static final int MIN_DOTS = 4;

    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density turns dp into pixels, e.g. 24dp padding is 72px at density 3.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (24 * density);
        layout.setPadding(padding, padding, padding, padding);

        // The transaction line is added only for a non-empty extra, so the prompt is the first
        // view otherwise.
        String transactionText = getIntent().getStringExtra(GestureManager.KEY_TRANSACTION_TEXT);
        if (!TextUtils.isEmpty(transactionText)) {
            TextView transactionView = new TextView(this);
            transactionView.setText(transactionText);
            transactionView.setTextSize(16);
            layout.addView(transactionView);
        }
        promptView = new TextView(this);
        promptView.setText("请绘制手势密码");
        promptView.setTextSize(18);
        promptView.setTextColor(Color.DKGRAY);
        promptView.setPadding(0, padding, 0, padding);
        layout.addView(promptView);

        PatternView patternView = new PatternView(this);
        // The pattern view is a fixed 300dp square, so cellSize gives 100dp cells.
        layout.addView(patternView, new LinearLayout.LayoutParams((int) (300 * density), (int) (300 * density)));
        setContentView(layout);
    }

    void onPatternDrawn(String pattern) {
        // Each dot adds one digit, so length equals dot count; under four, the prompt changes and
        // the screen stays open for another try.
        if (pattern.length() < MIN_DOTS) {
            promptView.setText("至少连接" + MIN_DOTS + "个点，请重新绘制");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_GESTURE_PASSWORD, pattern));
        finish();
    }

    /**
     * Nine dots in a 3x3 grid that the finger joins.
     */
    private final class PatternView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Indices 0-8 in the order touched; each appears at most once, because of the contains
         * check.
         */
        private final List<Integer> drawn = new ArrayList<>();
        private float touchX;
        private float touchY;

        PatternView(Context context) {
            super(context);
            paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        }

        private float cellSize() {
            // Uses the smaller side, so the grid is a square anchored at the top left even if the
            // view is not square.
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int dot) {
            // Column is dot % 3 and row is dot / 3; e.g. dot 5 in a 300px view has cell 100 and
            // center (250, 150).
            return cellSize() * (dot % 3 + 0.5f);
        }

        private float centerY(int dot) {
            return cellSize() * (dot / 3 + 0.5f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new pattern, discarding anything left from an
                    // interrupted one.
                    drawn.clear();
                    // fall through: the first dot may be under the finger
                case MotionEvent.ACTION_MOVE:
                    for (int dot = 0; dot < 9; dot++) {
                        float dx = touchX - centerX(dot);
                        float dy = touchY - centerY(dot);
                        // A dot is hit within cellSize/3 of its center (squared: cell²/9), e.g.
                        // 33px for 100px cells, twice the drawn radius of cellSize/6.
                        if (!drawn.contains(dot) && dx * dx + dy * dy < cellSize() * cellSize() / 9) {
                            drawn.add(dot);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    StringBuilder pattern = new StringBuilder();
                    for (int dot : drawn) {
                        // Shifts 0-8 to 1-9, e.g. drawn [0, 4, 8] gives "159".
                        pattern.append(dot + 1);
                    }
                    // Cleared before the callback so a rejected pattern leaves an empty grid for
                    // the retry.
                    drawn.clear();
                    onPatternDrawn(pattern.toString());
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so MOVE and UP events keep coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = cellSize() / 6;
            for (int dot = 0; dot < 9; dot++) {
                paint.setStyle(drawn.contains(dot) ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(drawn.contains(dot) ? Color.parseColor("#3F8CFF") : Color.GRAY);
                canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
            }
            paint.setColor(Color.parseColor("#3F8CFF"));
            // Lines join consecutive dots in the order drawn; the last one then follows the finger
            // to its current touch point.
            for (int i = 1; i < drawn.size(); i++) {
                canvas.drawLine(centerX(drawn.get(i - 1)), centerY(drawn.get(i - 1)),
                        centerX(drawn.get(i)), centerY(drawn.get(i)), paint);
            }
            if (!drawn.isEmpty()) {
                int last = drawn.get(drawn.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
    }
}
