package gov.valbenix.iam.samr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import unnamed.SecureKeyboard;

/** Drives the app's screens under Robolectric as a person would: follows started activities, reads and shoots screens. */
public final class Screens {

    private Screens() {}

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    /** Opens the next activity of the app's that it started, or returns null when it started none. System screens (the permission dialog) are passed over. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : open(intent);
    }

    /** Starts the stand-in identity server and starts the app again on it, as its "server" setting says. */
    public static String onStandIn() throws Exception {
        String url = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server", url).commit();
        app.onCreate();
        return url;
    }

    /** Runs the main looper's due work until the condition holds, while the app's background work (the network) goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types into a password field on the app's secure keyboard, key by key, as a person would. */
    public static void typeSecure(InfoItemEdit field, String text) throws Exception {
        Field popup = InfoItemEdit.class.getDeclaredField("valuePopup");
        popup.setAccessible(true);
        SecureKeyboard keyboard = (SecureKeyboard) popup.get(field);
        for (char c : text.toCharArray()) {
            // Shift, then the letter, number and symbol panels' switches, until the key shows.
            for (int control = 0; keyboard.panelHolder.findViewWithTag(String.valueOf(c)) == null; control++) {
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
