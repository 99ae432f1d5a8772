package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.api.ReauthMode;
import gov.valbenix.iam.tacsdk.ui.ReauthActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import standin.StandInServer.Seed;

/** Jobs 63–66: a host app has the logged-in natural person re-confirm who they are (ReauthActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReauthTest {

    /** Logs the account in, then opens re-authentication as a host app does. */
    private static Activity reauth(String account, ReauthMode mode) throws Exception {
        // Re-authentication needs a logged-in natural person, so the account logs in first. The
        // returned account screen is not needed.
        RealNameLevelTest.accountScreen(account, true);
        return Screens.open(ReauthActivity.createIntent(mode));
    }

    private static void assertConfirmed(Activity reauth, int button) throws Exception {
        reauth.findViewById(button).performClick();
        // Confirmation finishes the screen; it is then checked for RESULT_OK rather than a cancel.
        Screens.await(reauth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reauth).getResultCode());
    }

    /** Job 63: the password; the server refuses a wrong one and the screen stays. */
    @Test
    public void job63ReconfirmsWithThePassword() throws Exception {
        Activity wrong = reauth(Seed.NATURAL_LOGIN, ReauthMode.PASSWORD);
        // The username field shows the account's mobile number, not its login name.
        assertEquals(Seed.NATURAL_MOBILE, ((TextView) wrong.findViewById(R.id.tacsdk_username)).getText().toString());
        // The button stays off until a password has been typed.
        assertFalse(wrong.findViewById(R.id.tacsdk_reauth).isEnabled());
        Screens.typeSecure(wrong.findViewById(R.id.tacsdk_password), "Wrong12345");
        wrong.findViewById(R.id.tacsdk_reauth).performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open for another try.
        assertFalse(wrong.isFinishing());

        // The right password goes to a newly opened screen; the refused one is left as it is.
        Activity right = Screens.open(ReauthActivity.createIntent(ReauthMode.PASSWORD));
        Screens.typeSecure(right.findViewById(R.id.tacsdk_password), Seed.PASSWORD);
        assertConfirmed(right, R.id.tacsdk_reauth);
    }

    /** Job 64: name, ID number and validity; a number failing its check digit keeps the button off. */
    @Test
    public void job64ReconfirmsWithNameIdAndValidity() throws Exception {
        Activity reauth = reauth(Seed.NATURAL_LOGIN, ReauthMode.REAL_NAME);
        ((InfoItemEdit) reauth.findViewById(R.id.tacsdk_nature_name)).setText("张三");
        ((InfoItemEdit) reauth.findViewById(R.id.tacsdk_idcard_number)).setText("110101199001011238");
        ((InfoItemEdit) reauth.findViewById(R.id.tacsdk_idcard_date_begin)).onDateSet(2020, 0, 1);
        // Picks the twenty-year validity, completing the form except for the number.
        reauth.findViewById(R.id.tacsdk_twenty).performClick();
        // The number fails its check digit, so the button stays off; the seeded ID number then
        // turns it on.
        assertFalse(reauth.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        ((InfoItemEdit) reauth.findViewById(R.id.tacsdk_idcard_number)).setText(Seed.NATURAL_ID);
        assertConfirmed(reauth, R.id.tacsdk_realname_btn);
    }

    /** Job 65: a face; a cancelled capture keeps the button off. */
    @Test
    public void job65ReconfirmsWithTheFace() throws Exception {
        Activity reauth = reauth(Seed.LEGAL_LOGIN, ReauthMode.REAL_MAN);
        RealNameLevelTest.captureFace(reauth, false);
        assertFalse(reauth.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        RealNameLevelTest.captureFace(reauth, true);
        assertConfirmed(reauth, R.id.tacsdk_realname_btn);
    }

    /** Job 66: a face and the ID card read over NFC against the server's challenge; a failed read keeps the button off. */
    @Test
    public void job66ReconfirmsWithTheFaceAndTheIdCard() throws Exception {
        Activity reauth = reauth(Seed.ADVANCED_LOGIN, ReauthMode.REAL_IDCARD);
        assertTrue(reauth.findViewById(R.id.tacsdk_realidcard_layout).isShown());
        RealNameLevelTest.captureFace(reauth, true);
        // The reader left open after a read without a card is finished here. The button must still
        // be off afterwards.
        RealNameLevelTest.readCard(reauth, null).finish();
        assertFalse(reauth.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        RealNameLevelTest.readCard(reauth, new byte[] {0x31, 0x32, 0x33});
        assertConfirmed(reauth, R.id.tacsdk_realname_btn);
    }

    /** Without a natural person's login, re-authentication refuses and closes. */
    @Test
    public void refusesWithoutANaturalPersonLogin() throws Exception {
        Screens.onStandIn();
        Activity reauth = Screens.open(ReauthActivity.createIntent(ReauthMode.PASSWORD));
        assertEquals("尚未登录或当前登录用户不是自然人，无法使用二次认证功能", ShadowToast.getTextOfLatestToast());
        // The refusal happens as the screen opens, with no input needed.
        assertTrue(reauth.isFinishing());
    }
}
