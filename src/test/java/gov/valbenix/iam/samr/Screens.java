package gov.valbenix.iam.samr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sensetime.senseid.sdk.liveness.silent.common.app.CameraActivity;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import standin.StandInServer;
import unnamed.SecureKeyboard;

/** Drives the app's screens under Robolectric as a person would: follows started activities, reads and shoots screens. */
public final class Screens {

    private Screens() {}

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; nextStarted passes over those that don't.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; the idle then runs work those
        // steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    /** The next intent of the app's own activities that it started, or null. System screens (the permission dialog) are passed over. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Opens the next activity of the app's that it started, or returns null when it started none. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = nextStarted();
        return intent == null ? null : open(intent);
    }

    /** Answers the face capture that the host started for a result: a face on the stand-in camera, or backing out with none. */
    public static void answerFaceCapture(Activity host, Intent capture, boolean face) throws Exception {
        // One grey 48×64 frame stands for a face; an empty array means the camera shows none.
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        CameraActivity.setPreviewFrames(face ? new Bitmap[] {frame} : new Bitmap[0]);
        Activity camera = open(capture);
        CameraActivity.setPreviewFrames();
        if (!face) {
            // With no face, the capture is backed out of, so its result is the one for a cancel.
            camera.onBackPressed();
        }
        shadowOf(host).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * Shows the scanner's camera a QR code of the text, drawn by zxing's own encoder, and waits for the scanner's answer.
     * Each frame the scanner asks for shows the code 4 pixels smaller, as a hand holding the phone moves: zxing can't make
     * out a few codes at one size, and the scanner then asks for another frame.
     */
    public static void showQrCode(CaptureActivity scanner, String text) throws Exception {
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        scanner.surfaceCreated(((SurfaceView) root.getChildAt(0)).getHolder());
        Camera camera = scanner.cameraManager.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect frame = scanner.cameraManager.getFramingRectInPreview();
        // The loop ends only when the scanner finishes. Each side is 4 pixels shorter than the one
        // before, starting from the smaller side of the framing rectangle.
        for (int side = Math.min(frame.width(), frame.height()); !scanner.isFinishing(); side -= 4) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // An NV21 preview holds a full luma plane plus half as many chroma bytes. For example,
            // 640×480 gives 307200 + 153600 = 460800 bytes.
            byte[] yuv = new byte[size.width * size.height * 3 / 2];
            // A luma of 0xff is a white background. Only the luma plane is drawn on, since zxing
            // decodes luminance.
            Arrays.fill(yuv, (byte) 0xff);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Dark modules are offset by the framing rectangle and indexed by row,
                        // with the preview width as the stride.
                        yuv[(frame.top + y) * size.width + frame.left + x] = 0;
                    }
                }
            }
            // The callback is read before the frame goes in. A different callback afterwards means
            // the scanner asked for another frame.
            Object asked = previewCallback(camera);
            shadowOf(camera).invokePreviewCallback(yuv);
            await(() -> scanner.isFinishing() || previewCallback(camera) != asked);
        }
    }

    /** The frame callback that the camera holds: the scanner sets a new one for each frame it asks for. */
    private static Object previewCallback(Camera camera) {
        try {
            // ShadowCamera keeps the callback in a private field. If that field is not found, the
            // failure is raised as an AssertionError.
            Field callback = ShadowCamera.class.getDeclaredField("previewCallback");
            callback.setAccessible(true);
            return callback.get(shadowOf(camera));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the stand-in identity server and starts the app again on it, as its "server" setting says. */
    public static String onStandIn() throws Exception {
        String url = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the setting is written before onCreate reads it.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server", url).commit();
        app.onCreate();
        return url;
    }

    /** Runs the main looper's due work until the condition holds, while the app's background work (the network) goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all. The 20 ms sleeps let the app's background threads make progress
        // between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            // idle runs only tasks that are already due; it does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types into a password field on the app's secure keyboard, key by key, as a person would. */
    public static void typeSecure(InfoItemEdit field, String text) throws Exception {
        // The secure keyboard is reached through InfoItemEdit's private valuePopup field.
        Field popup = InfoItemEdit.class.getDeclaredField("valuePopup");
        popup.setAccessible(true);
        SecureKeyboard keyboard = (SecureKeyboard) popup.get(field);
        for (char c : text.toCharArray()) {
            // Shift, then the letter, number and symbol panels' switches, until the key shows.
            for (int control = 0; keyboard.panelHolder.findViewWithTag(String.valueOf(c)) == null; control++) {
                // At most nine control presses, cycling the four control tags, before the key
                // counts as missing.
                if (control > 8) {
                    throw new AssertionError("no key " + c + " on the secure keyboard");
                }
                View key = keyboard.panelHolder.findViewWithTag(control % 4);
                if (key != null) {
                    key.performClick();
                }
            }
            keyboard.panelHolder.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** Lets the main looper's clock run on. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The texts that the screen shows, one line each, in view order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            out.append("[page ").append(((WebView) view).getUrl()).append("]\n");
        } else if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            out.append("[").append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Widths and heights are raised to at least 1, because createBitmap rejects a size of
        // zero, as an unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
