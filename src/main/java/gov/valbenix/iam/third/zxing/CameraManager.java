package gov.valbenix.iam.third.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Drives the back camera for scanning in portrait: preview on a surface, one preview frame at a time handed to a
 * handler, and the scan frame in screen and in preview coordinates.
 */
public final class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * An open camera is reused; Camera.open() opens the first back camera and returns null when
     * there is none.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Preview frames come in the sensor's landscape orientation; the screen is portrait.
        camera.setDisplayOrientation(90);
    }

    /**
     * Closing also drops both cached rects, so they are recomputed for the next camera's preview
     * size.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /** The open camera, whose preview frames are decoded; null while closed. */
    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending frame request, so no frame reaches the handler after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Sends the next preview frame to handler as message what, with arg1 = width, arg2 = height, obj = YUV bytes. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: each call delivers at most one frame, and the caller must ask again for
            // the next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // data is the raw frame in the preview format, NV21 unless the parameters
                    // change it.
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /** The scan frame on screen: a centred square, 5/8 of the screen's shorter side. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // On a 1080x1920 screen this gives side 675, left 202 and top 622.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The scan frame in preview-frame coordinates, the preview being turned 90 degrees to the screen. */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            // Null while no camera is open, since the preview size comes from it; nothing is
            // cached in that case.
            if (camera == null) {
                return null;
            }
            Rect rect = getFramingRect();
            Camera.Size preview = camera.getParameters().getPreviewSize();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Screen y maps to preview x, and mirrored screen x maps to preview y, each scaled by
            // preview size over screen size: (202,622,877,1297) on 1080x1920 with a 1920x1080
            // preview gives (622,203,1297,878).
            framingRectInPreview = new Rect(rect.top * preview.width / screenHeight,
                    (screenWidth - rect.right) * preview.height / screenWidth,
                    rect.bottom * preview.width / screenHeight,
                    (screenWidth - rect.left) * preview.height / screenWidth);
        }
        return framingRectInPreview;
    }
}
