/*
 * Walks password recovery through the SDK's login screen: open forgotten-password, enter the ID
 * number and name, capture a face, then set and confirm a new password on ResetPasswordFragment
 * and land on ResultFragment. The fragment in android.R.id.content is the current step, so the
 * helpers look views up in it rather than in the activity. The server seed, the camera grant and
 * the device id are set before each test. logsIn reopens LoginActivity to see which password the
 * server now accepts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;


import gov.valbenix.iam.samr.LoginActivity;
import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer.Seed;

/** Job 25: a natural person recovers the password with ID number, name and a face capture, then sets a new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordRecoveryTest {

    private FragmentActivity login;

    @Before
    public void openForgetPassword() throws Exception {
        // This runs before the login screen opens, so the screen's requests reach the seeded
        // server.
        Screens.onStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginPrefs.saveDeviceId("device-1"); // the phone-state grant of an earlier run: no request pending before the camera's
        login = (FragmentActivity) Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        login.findViewById(R.id.tacsdk_forget_password).performClick();
        // Idling for a second lets the forgotten-password fragment replace the login step before
        // tests read top().
        Screens.idle(Duration.ofSeconds(1));
    }

    private Fragment top() {
        // The fragment holding android.R.id.content changes as the flow moves on, so this is
        // looked up on each call rather than kept.
        return login.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    /** Takes the face capture that the screen started, with a camera frame or none (backing out). */
    private void captureFace(boolean withFrame) throws Exception {
        // getNextStartedActivityForResult consumes the started intent, so each face click needs
        // exactly one call here.
        Screens.answerFaceCapture(login, shadowOf(login).getNextStartedActivityForResult().intent, withFrame);
    }

    private void fillIdentity() throws Exception {
        ((TextView) view(R.id.tacsdk_user_id)).setText(Seed.NATURAL_ID);
        ((TextView) view(R.id.tacsdk_nature_name)).setText("张三");
        view(R.id.tacsdk_face_preview).performClick();
        captureFace(true);
        // Submitting the identity moves on to ResetPasswordFragment after a server call, and the
        // idle gives that call time to return.
        view(R.id.tacsdk_forget_password).performClick();
        Screens.idle(Duration.ofSeconds(1));
    }

    private boolean logsIn(String password) throws Exception {
        Activity screen = Screens.open(LoginActivity.createIntent(login));
        ((TextView) screen.findViewById(R.id.tacsdk_login_username)).setText(Seed.NATURAL_LOGIN);
        Screens.typeSecure(screen.findViewById(R.id.tacsdk_login_password), password);
        // Toasts are cleared first so that the await cannot end on a toast left from an earlier
        // step.
        ShadowToast.reset();
        screen.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        Screens.await(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        // Success needs both the screen finishing and TacSdk holding a session; a toast alone
        // means the password was refused.
        return screen.isFinishing() && TacSdk.isLogin();
    }

    @Test
    public void recoversByFaceAndOnlyTheNewPasswordLogsIn() throws Exception {
        fillIdentity();
        assertTrue(top() instanceof ResetPasswordFragment);
        assertEquals(Seed.NATURAL_ID, ((TextView) view(R.id.tacsdk_reset_password_account)).getText().toString());
        Screens.typeSecure(view(R.id.tacsdk_password), "New12345");
        // Typing appends, so "New1234" is one character short of the password; the "5" typed later
        // completes "New12345" and the two match.
        Screens.typeSecure(view(R.id.tacsdk_password_confirm), "New1234");
        assertFalse("a mismatched confirmation keeps the button off", view(R.id.tacsdk_reset_password).isEnabled());
        Screens.typeSecure(view(R.id.tacsdk_password_confirm), "5");
        view(R.id.tacsdk_reset_password).performClick();
        Screens.await(() -> top() instanceof ResultFragment);
        view(R.id.tacsdk_next).performClick();
        assertTrue(Screens.next() instanceof LoginActivity);

        // The seeded old password must now be refused and only the new one accepted.
        assertFalse(logsIn(Seed.PASSWORD));
        assertTrue(logsIn("New12345"));
    }

    /** The face item asks for the camera first and captures once it is granted; a cancelled capture drops the earlier face. */
    @Test
    public void faceCaptureWaitsForTheCameraAndACancelDropsTheFace() throws Exception {
        // The camera is revoked so that the face item has to request it instead of starting the
        // capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((TextView) view(R.id.tacsdk_user_id)).setText(Seed.NATURAL_ID);
        ((TextView) view(R.id.tacsdk_nature_name)).setText("张三");
        view(R.id.tacsdk_face_preview).performClick();
        assertNull("the system's permission screen, not the capture", shadowOf(login).getNextStartedActivityForResult().intent.getComponent());
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivering the grant with the request's own code makes the screen start the capture it
        // held back.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        captureFace(true);
        // With the ID number, the name and a face all present, the submit button turns on.
        assertTrue(view(R.id.tacsdk_forget_password).isEnabled());

        view(R.id.tacsdk_face_preview).performClick();
        // Backing out of a second capture toasts the failure, resets the face item's label and
        // drops the earlier face, so submit turns off again.
        captureFace(false);
        assertEquals(login.getString(R.string.tacsdk_face_verify_faield), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.tacsdk_autonym_face_collect_failed), ((TextView) view(R.id.tacsdk_face_preview)).getText().toString());
        assertFalse(view(R.id.tacsdk_forget_password).isEnabled());
    }
}
