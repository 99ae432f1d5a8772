/*
 * Draws the scan overlay over the camera preview, using the framing rectangle from the camera
 * manager. Nothing is drawn until setCameraManager supplies a manager, which also triggers the
 * first draw. Each draw dims the screen around the frame, marks its four corners, and moves a scan
 * line down the frame. It then schedules a redraw of the frame area only, so the animation keeps
 * running for as long as the view is drawn.
 */
package gov.valbenix.iam.third.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The scan overlay: dims the screen outside the scan frame and draws the frame's corners and a moving scan line.
 */
public final class ViewfinderView extends View {
    /**
     * Delay in milliseconds between animation frames.
     */
    private static final long ANIMATION_DELAY = 40L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    /**
     * Offset of the scan line below the frame top; it persists between draws so the line keeps
     * moving.
     */
    private int scanLine;

    public ViewfinderView(Context context) {
        super(context);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        // The four dimming rectangles tile the area outside the frame without overlapping:
        // full-width bands above and below, and side strips only as tall as the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        int corner = frame.width() / 8;
        // Corner arms are an eighth of the frame width and at least 4 px thick. For example, a 480
        // px frame gives corner 60 and thick max(4, 10) = 10, while a 160 px frame gives corner 20
        // and thick 4.
        int thick = Math.max(4, corner / 6);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Each corner is two rectangles: a horizontal arm corner long and thick high, and a
        // vertical arm thick wide and corner long.
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        scanLine = (scanLine + 6) % frame.height();
        canvas.drawRect(frame.left + thick, frame.top + scanLine, frame.right - thick, frame.top + scanLine + 3, paint);
        // Invalidating only the frame rectangle redraws the moving part; each onDraw posts the
        // next one.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
