// Stand-in for the SenseID silent-liveness SDK's camera screen (com.sensetime.senseid.sdk.liveness.silent, vendor SDK
// not on Maven Central). There is no camera here: the front camera's preview frames are the bitmaps that a run or test
// gives with setPreviewFrames before the screen opens; while the screen is resumed they are handed to onPreviewFrame
// in turn, one per frame interval. The stand-in camera delivers its frames upright (sensor orientation 0).
package com.sensetime.senseid.sdk.liveness.silent.common.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraActivity extends Activity {
    private static final long FRAME_INTERVAL_MS = 66;
    private static final List<Bitmap> frames = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int next;
    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap frame;
            synchronized (frames) {
                if (frames.isEmpty()) {
                    return;
                }
                frame = frames.get(next++ % frames.size());
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
            onPreviewFrame(frame);
        }
    };

    public static void setPreviewFrames(Bitmap... bitmaps) {
        synchronized (frames) {
            frames.clear();
            frames.addAll(Arrays.asList(bitmaps));
        }
    }

    public int getCameraOrientation() {
        return 0;
    }

    public boolean isUsingFrontCamera() {
        return true;
    }

    protected void onPreviewFrame(Bitmap frame) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(deliverFrame);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(deliverFrame);
        super.onPause();
    }
}
