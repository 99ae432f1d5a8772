/*
 * Runs the scan loop on the main looper. The constructor starts the decode thread and the camera
 * preview, then asks for one frame for that thread. Each decode failure asks for the next frame.
 * The first success goes to the activity's handleDecode and no further frame is requested.
 * quitSynchronously stops the preview, tells the decode thread to quit, and drops any results
 * still queued.
 */
package gov.valbenix.iam.third.zxing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;

import unnamed.DecodeThread;
import unnamed.R;

/**
 * The capture screen's handler: starts the decode thread and the preview, asks for frames until one decodes, and
 * passes the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;

    CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
        // Bound to the main looper, so handleMessage, and with it activity.handleDecode, runs on
        // the UI thread whatever thread sent the result.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity, null, null, null, null);
        decodeThread.start();
        cameraManager.startPreview();
        // Asks for a single preview frame, sent to the decode thread's handler under the
        // tacsdk_decode code; later frames are asked for only from handleMessage.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.tacsdk_decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.tacsdk_decode_succeeded) {
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.tacsdk_decode_failed) {
            // A failed frame triggers the request for the next one, so frames are decoded one at a
            // time until one succeeds.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.tacsdk_decode);
        }
    }

    void quitSynchronously() {
        // The preview stops first, so no new frame reaches the decode thread while it shuts down.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.tacsdk_quit).sendToTarget();
        try {
            // Waits at most 500 ms for the thread to end; an interrupt is swallowed and shutdown
            // carries on.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Removes results the decode thread posted before quitting, so a late success or failure
        // is not handled after shutdown.
        removeMessages(R.id.tacsdk_decode_succeeded);
        removeMessages(R.id.tacsdk_decode_failed);
    }
}
