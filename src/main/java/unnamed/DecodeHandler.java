/*
 * Decodes camera preview frames into barcode results on the thread whose looper delivers its
 * messages, and reports each outcome to the activity's handler. A decode message carries a YUV
 * frame, and only the area inside the camera manager's framing rectangle is binarized and passed
 * to one reusable multi-format reader. A found barcode goes back with a JPEG thumbnail of that
 * area and a scale factor; otherwise a failure message is sent. A quit message stops handling and
 * ends the looper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import gov.valbenix.iam.third.zxing.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class DecodeHandler extends Handler {
    private static final String TAG = "ey";
    private final CaptureActivity activity;
    /**
     * Cleared on quit so that any messages still queued behind it are ignored.
     */
    private boolean running = true;
    /**
     * Hints are set once here, and the reader is reset after every attempt.
     */
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.multiFormatReader = new MultiFormatReader();
        this.multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message != null && this.running) {
            Result result;
            if (message.what == R.id.tacsdk_decode) {
                // The sender packs the frame bytes into obj, its width into arg1 and its height
                // into arg2.
                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                PlanarYUVLuminanceSource planarYUVLuminanceSource;
                long startTime = System.currentTimeMillis();
                Rect framingRect = this.activity.cameraManager.getFramingRectInPreview();
                // With no framing rectangle nothing is decoded and a failure is reported. Example:
                // a 640x480 frame with a rectangle at left 100, top 80, size 400x300 yields a
                // 400x300 source starting at (100,80), not mirrored.
                if (framingRect == null) {
                    planarYUVLuminanceSource = null;
                } else {
                    planarYUVLuminanceSource = new PlanarYUVLuminanceSource(data, width, height, framingRect.left, framingRect.top, framingRect.width(), framingRect.height(), false);
                }
                result = null;
                if (planarYUVLuminanceSource != null) {
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(planarYUVLuminanceSource));
                    try {
                        // Uses the hints set in the constructor; a ReaderException, thrown when no
                        // barcode is found, leaves result null so a failure message follows.
                        result = this.multiFormatReader.decodeWithState(binaryBitmap);
                    } catch (ReaderException e) {
                    } finally {
                        // Runs after success or failure so that state from this frame never
                        // carries into the next.
                        this.multiFormatReader.reset();
                    }
                }
                // If the activity has no handler, the outcome is dropped and nothing is sent.
                Handler handler = this.activity.handler;
                if (result != null) {
                    long endTime = System.currentTimeMillis();
                    // Timing text is built but never logged
                    new StringBuilder("Found barcode in ").append(endTime - startTime).append(" ms");
                    if (handler != null) {
                        Message successMessage = Message.obtain(handler, R.id.tacsdk_decode_succeeded, result);
                        Bundle bundle = new Bundle();
                        int[] thumbnailPixels = planarYUVLuminanceSource.renderThumbnail();
                        int thumbnailWidth = planarYUVLuminanceSource.getThumbnailWidth();
                        Bitmap thumbnail = Bitmap.createBitmap(thumbnailPixels, 0, thumbnailWidth, thumbnailWidth, planarYUVLuminanceSource.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        bundle.putByteArray("barcode_bitmap", byteArrayOutputStream.toByteArray());
                        // Thumbnail width over crop width, e.g. a 200-pixel thumbnail of a
                        // 400-pixel crop gives 0.5.
                        bundle.putFloat("barcode_scaled_factor", ((float) thumbnailWidth) / ((float) planarYUVLuminanceSource.getWidth()));
                        successMessage.setData(bundle);
                        successMessage.sendToTarget();
                    }
                } else if (handler != null) {
                    Message.obtain(handler, R.id.tacsdk_decode_failed).sendToTarget();
                }
            } else if (message.what == R.id.tacsdk_quit) {
                this.running = false;
                // handleMessage runs on this handler's own thread, so this ends Looper.loop in
                // run.
                Looper.myLooper().quit();
            }
        }
    }
}
