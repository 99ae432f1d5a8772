/*
 * Draws a filled box whose top edge carries an upward-pointing triangle, centred horizontally.
 * initAttributes sets the line height, triangle height, apex angle and colour from defaults, then
 * lets styled attributes override them. onDraw rebuilds one Path on every draw from the padded
 * bounds, and onMeasure sizes the view from the same heights when the height isn't fixed. The
 * checked flag serves the Checkable interface, and toggle flips it.
 */
package gov.valbenix.iam.tacsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class Indicator extends View implements Checkable {
    private Paint paint;
    private Path path;
    private int angle;
    private boolean checked;
    private int triangleHeight;
    private int lineHeight;

    public Indicator(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public Indicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(attributeSet, 0);
    }

    public Indicator(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(attributeSet, defStyleAttr);
    }

    private void initAttributes(AttributeSet attributeSet, int defStyleAttr) {
        paint = new Paint();
        getResources();
        lineHeight = 6;
        triangleHeight = 12;
        angle = 100;
        int color;
        try {
            // If the colour resource can't be read, the fallback is used, and the attribute read
            // below can still override it.
            color = getResources().getColor(R.color.tacsdk_text_focus);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // 红色，alpha 为 0
            color = 0xFF0000;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.Indicator, defStyleAttr, 0);
        if (typedArray != null) {
            // The fallbacks 6 and 12 are raw pixels, while values given in XML are converted from
            // their dimension unit to pixels.
            lineHeight = typedArray.getDimensionPixelSize(R.styleable.Indicator_lineHeight, lineHeight);
            triangleHeight = typedArray.getDimensionPixelSize(R.styleable.Indicator_triangleHeight, triangleHeight);
            // angle is the full apex angle in degrees.
            angle = typedArray.getInt(R.styleable.Indicator_angle, angle);
            color = typedArray.getColor(R.styleable.Indicator_indicatorColor, color);
            typedArray.recycle();
        }
        paint.setColor(color);
        paint.setAntiAlias(true);
        path = new Path();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        path.reset();
        // The outline runs from the box's top-left corner down, across and up the right side, then
        // leftwards along the top edge with a detour over the triangle. Its half-base is tan(angle
        // / 2) × triangleHeight, and angle / 2 uses integer division, so with the default 100 it
        // is tan 50° × 12 ≈ 14.3 px, giving a base of about 28.6 px.
        path.moveTo(left, top + triangleHeight);
        path.lineTo(left, bottom);
        path.lineTo(right, bottom);
        //画右侧边
        path.lineTo(right, top + triangleHeight);
        //画右半部底边到三角形右底角
        double len = Math.tan(Math.toRadians(angle / 2)) * triangleHeight;
        // The base corners and apex are offset by the top padding, as the box is.
        path.lineTo(getPaddingLeft() + (float) ((right - left) / 2 + len), top + triangleHeight);
        //画顶角
        path.lineTo(getPaddingLeft() + (right - left) / 2, top);
        //画三角形左边
        path.lineTo(getPaddingLeft() + (float) ((right -
                left) / 2 - len), top + triangleHeight);
        // The default fill style closes the path back to its start, so the box and the triangle
        // are filled as one shape.
        path.lineTo(right, top + triangleHeight);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int realWidth = widthSize;
        int realHeight = heightSize;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                break;
            default:
                // Unless the width is exact, only the horizontal padding is reported, so a
                // wrap_content width leaves no room for the shape.
                realWidth = getPaddingLeft() + getPaddingRight();
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            default:
                // Unless the height is exact, it is the padding plus lineHeight and
                // triangleHeight, for example 6 + 12 = 18 px with the defaults and no padding; an
                // AT_MOST limit is not applied.
                realHeight = getPaddingTop() + lineHeight + triangleHeight + getPaddingBottom();
        }
        setMeasuredDimension(realWidth, realHeight);
    }
}
