/*
 * Robolectric tests of the start path: the launch intent opens the splash, which after about 1.5 s
 * opens the notice, or the login screen once "show_confirm" in "samr_cfg" is true. On first run
 * the notice enables its button and stores that flag only when a five-second countdown ends.
 * Opened from the login screen, it is ready at once.
 */
package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gov.valbenix.gs.R;

/** Jobs 1-3: the splash, the notice on first run, and the notice read again from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Uses the package's launch intent, so the test starts whichever activity the manifest
     * declares for the launcher.
     */
    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Defaults to false, so a first run with no stored flag counts as unconfirmed.
     */
    private static boolean noticeConfirmed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("samr_cfg", Context.MODE_PRIVATE)
                .getBoolean("show_confirm", false);
    }

    @Test
    public void splashShowsTheVersionThenTheNoticeOnFirstRunAndTheLoginScreenAfter() throws Exception {
        Activity splash = launch();
        assertEquals("ver:1.0.24(sdk:0.39-SNAPSHOT)", ((TextView) splash.findViewById(R.id.demo_version)).getText().toString());
        // 1400 ms with no next screen, then 100 ms more with the splash finishing, pins the splash
        // delay between 1400 and 1500 ms.
        Screens.idle(Duration.ofMillis(1400));
        assertNull(Screens.next());
        Screens.idle(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertTrue(Screens.next() instanceof ConfirmActivity);

        // commit writes synchronously, so the flag is stored before the second launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("samr_cfg", Context.MODE_PRIVATE)
                .edit().putBoolean("show_confirm", true).commit();
        launch();
        Screens.idle(Duration.ofMillis(1500));
        assertTrue(Screens.next() instanceof LoginActivity);
    }

    @Test
    public void noticeCountsDownFiveSecondsBeforeItCanBeAccepted() throws Exception {
        Activity notice = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class));
        Button confirm = notice.findViewById(R.id.samr_confirm_btn);
        // At 4500 ms of the 5000 ms countdown the button is off and nothing is stored; the next
        // 500 ms reach the end.
        Screens.idle(Duration.ofMillis(4500));
        assertFalse(confirm.isEnabled());
        assertFalse(noticeConfirmed());
        Screens.idle(Duration.ofMillis(500));
        assertTrue(confirm.isEnabled());
        // The flag is already set before the tap, so confirmation follows from the countdown
        // ending, not from the click.
        assertTrue(noticeConfirmed());
        confirm.performClick();
        assertTrue(notice.isFinishing());
        assertTrue(Screens.next() instanceof LoginActivity);
    }

    @Test
    public void noticeReadAgainFromTheLoginScreenClosesWithoutCountdown() throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        login.findViewById(R.id.tacsdk_read_instructions).performClick();
        Activity notice = Screens.next();
        Button confirm = notice.findViewById(R.id.samr_confirm_btn);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(notice.isFinishing());
        // Closing starts no new screen; the login screen below it stays.
        assertNull(Screens.next());
    }
}
