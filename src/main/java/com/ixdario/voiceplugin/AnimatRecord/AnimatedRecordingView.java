/*
 * Draws a recording indicator whose look depends on one state field that start, loading and stop
 * set, each then requesting a redraw. While recording, setVolume drives a translucent halo around
 * a fixed inner disc; while loading, a rotating arc redraws itself every frame; when stopped,
 * nothing is drawn.
 */
package com.ixdario.voiceplugin.AnimatRecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音动画：录音时圆环随音量起伏，处理中时转圈，停止后不再绘制
 */
public class AnimatedRecordingView extends View {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_LOADING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int state = STATE_STOPPED;
    /** 0..1 */
    private float volume;

    public AnimatedRecordingView(Context context) {
        this(context, null);
    }

    public AnimatedRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3F8CFF"));
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** 开始录音动画 */
    public void start() {
        state = STATE_RECORDING;
        volume = 0;
        invalidate();
    }

    /** 音量，单位分贝 */
    public void setVolume(float volume) {
        // Decibels map linearly onto 0..1 over 0 to 100: 50 gives 0.5, 130 gives 1, a negative
        // value gives 0.
        this.volume = Math.max(0f, Math.min(1f, volume / 100f));
        invalidate();
    }

    /** 录音结束，处理中 */
    public void loading() {
        state = STATE_LOADING;
        invalidate();
    }

    public void stop() {
        state = STATE_STOPPED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius limit keeps the shapes inside the smaller half-dimension, less one stroke
        // width.
        float max = Math.min(cx, cy) - paint.getStrokeWidth();
        if (state == STATE_RECORDING) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(60);
            // The halo runs from half of max at silence to max at full volume; a volume of 0.5
            // gives 0.75 times max.
            canvas.drawCircle(cx, cy, max * (0.5f + 0.5f * volume), paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, max * 0.45f, paint);
        } else if (state == STATE_LOADING) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255);
            arcBounds.set(cx - max * 0.6f, cy - max * 0.6f, cx + max * 0.6f, cy + max * 0.6f);
            // The start angle advances one degree every 3 ms, a full turn about every 1.08 s, and
            // the next frame is scheduled only while loading.
            canvas.drawArc(arcBounds, (SystemClock.uptimeMillis() / 3) % 360, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
