package gov.valbenix.iam.samr;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gov.valbenix.gs.R;

/**
 * The start: starts the stand-in identity server and runs the app on it under Robolectric from its manifest (the
 * real App, then the launcher activity), lets the
 * clock run, accepts the notice as a person would, and prints each screen's texts and saves its screenshot under
 * target/start/. Not a test (its name matches no test pattern): the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Counts the screens shown, so the numbered files in target/start/ sort in the order the
     * screens appeared.
     */
    private int shown;

    private void show(Activity activity) throws Exception {
        File file = new File("target/start/" + (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        Screens.screenshot(activity, file);
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")\n" + Screens.texts(activity));
    }

    @Test
    public void run() throws Exception {
        System.out.println("== stand-in identity server at " + Screens.onStandIn());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Screens.open(launch);
        show(screen);
        // 1500 ms is enough for the splash to start its next screen, as StartPathTest checks.
        Screens.idle(Duration.ofMillis(1500));
        screen = Screens.next();
        show(screen);
        // Only a first run shows the notice; once it is accepted the splash leads straight to the
        // login screen.
        if (screen instanceof ConfirmActivity) {
            // The accept button stays off for five seconds of countdown, so the clock must pass
            // them before the click.
            Screens.idle(Duration.ofSeconds(5));
            show(screen);
            screen.findViewById(R.id.samr_confirm_btn).performClick();
            screen = Screens.next();
            show(screen);
        }
    }
}
