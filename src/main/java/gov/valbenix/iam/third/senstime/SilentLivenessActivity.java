/*
 * Wraps the SenseTime silent liveness activity in a screen built in code: a full-screen image of
 * the captured frame and a hint at the bottom. The result defaults to canceled at creation; the
 * first preview frame handed to onPreviewFrame is turned upright, shown, packed as JPEG at quality
 * 90 into the result Intent, and the activity then finishes.
 */
package gov.valbenix.iam.third.senstime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensetime.senseid.sdk.liveness.silent.LivenessActivity;

import java.io.ByteArrayOutputStream;

/**
 * Silent face-liveness capture on the front camera. Finishes with RESULT_OK and the captured face as JPEG bytes,
 * read with getFaceImage; backing out leaves RESULT_CANCELED.
 */
public class SilentLivenessActivity extends LivenessActivity {
    private static final String EXTRA_FACE_IMAGE = "face_image";

    private ImageView preview;

    /**
     * data must not be null; the result is null when no face extra was set.
     */
    public static byte[] getFaceImage(Intent data) {
        return data.getByteArrayExtra(EXTRA_FACE_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so leaving by back, or before any frame arrives, reports
        // canceled.
        setResult(RESULT_CANCELED);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("请正对屏幕，保持静止");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(18);
        hint.setPadding(0, 0, 0, 96);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onPreviewFrame(Bitmap frame) {
        // Frames that arrive after the first one has finished the activity are ignored.
        if (isFinishing()) {
            return;
        }
        // Turn the frame upright as the screen shows it.
        Matrix matrix = new Matrix();
        // An orientation of 270 rotates by 270 degrees, while 360 wraps to 0.
        matrix.postRotate(getCameraOrientation() % 360);
        Bitmap face = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        preview.setImageBitmap(face);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FACE_IMAGE, jpeg.toByteArray()));
        finish();
    }
}
