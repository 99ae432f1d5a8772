/*
 * Robolectric tests that drive the account screens through real activities. Each test logs in on
 * the login screen, then checks the account screen's content, how the session ends, token refresh,
 * loading and error feedback, secure windows and the password field. The helpers chain typeLogin,
 * a click on the password login button and Screens.await on the login screen finishing;
 * Screens.next then yields the activity that login started. Server state is changed through
 * StandInServer, and the saved session is read back through LoginPrefs and TacSdk.isLogin.
 */
package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import unnamed.AccountManageFragment;
import unnamed.LoginPrefs;
import unnamed.NatureRealManFragment;
import unnamed.RpcClient;

/** Jobs 24, 31, 32, 67, 68, 69 and 70: the account screen, the session, and what every screen shares. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() throws Exception {
        Screens.onStandIn();
    }

    private Activity typeLogin(String account) throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(app));
        ((TextView) login.findViewById(R.id.tacsdk_login_username)).setText(account);
        // The password goes through Screens.typeSecure rather than setText, because the field
        // shows a masked text and keeps the real value apart, as the last test checks.
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), "Abc12345");
        return login;
    }

    /** Logs in on the login screen and returns the account screen it opens. */
    private FragmentActivity logIn(String account) throws Exception {
        Activity login = typeLogin(account);
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // The login screen finishing marks a completed login; only then is the next started
        // activity the account screen.
        Screens.await(login::isFinishing);
        return (FragmentActivity) Screens.next();
    }

    private static Fragment top(FragmentActivity activity) {
        // Looks up the fragment now in the activity's content container, which tells the tests
        // which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String value(Activity screen, int row) {
        // Reads the value part of an InfoItemView row as plain text.
        return ((InfoItemView) screen.findViewById(row)).getValueView().getText().toString();
    }

    /** Job 24: below level 4 the account screen prompts once per session for level 4. */
    @Test
    public void accountScreenPromptsOncePerSessionForLevelFour() throws Exception {
        // The flag is a static field, so it outlives a single activity. Forcing it to true through
        // reflection makes the once-per-session prompt due whatever earlier tests did.
        Field pending = AccountManageFragment.class.getDeclaredField("autonymPromptPending");
        pending.setAccessible(true);
        pending.set(null, true); // a new process
        FragmentActivity account = logIn("zhangsan");
        Screens.await(() -> top(account) instanceof NatureRealManFragment);
        assertEquals("请先完成中级实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, account.findViewById(R.id.tacsdk_realman_layout).getVisibility());
        assertFalse(account.findViewById(R.id.tacsdk_realname_btn).isEnabled());

        ShadowToast.reset();
        // A second account activity in the same session must show AccountManageFragment and no
        // toast, so the first one used up the prompt.
        FragmentActivity again = (FragmentActivity) Screens.open(MainActivity.createIntent(app));
        assertTrue(top(again) instanceof AccountManageFragment);
        assertNull(ShadowToast.getLatestToast());
    }

    /** Job 32: the account screen shows the masked profile and level; tapping the login name shows it in full and back. */
    @Test
    public void accountScreenShowsTheMaskedProfileAndTogglesTheLoginName() throws Exception {
        Activity account = logIn("wangwu");
        // Waits on the mobile row because the profile arrives asynchronously; once it shows, the
        // other rows are asserted directly. The expected nickname mask keeps the first and last
        // character of the login name: six characters become one, four stars, one.
        Screens.await(() -> "138****0003".equals(value(account, R.id.tacsdk_mobile)));
        assertEquals("w****u", value(account, R.id.tacsdk_nickname));
        assertEquals("*五", value(account, R.id.tacsdk_nature_name));
        assertEquals("1101**********3459", value(account, R.id.tacsdk_idcard));
        assertEquals(AutonymClass.CLASS_4.getLabel(), value(account, R.id.tacsdk_realname_level));
        // Each click on the nickname row switches between the full login name and the masked one.
        account.findViewById(R.id.tacsdk_nickname).performClick();
        assertEquals("wangwu", value(account, R.id.tacsdk_nickname));
        account.findViewById(R.id.tacsdk_nickname).performClick();
        assertEquals("w****u", value(account, R.id.tacsdk_nickname));
    }

    /** Job 31: logging out ends the session on the server and here, and closes the account screen. */
    @Test
    public void logoutEndsTheSessionAndClosesTheAccountScreen() throws Exception {
        Activity account = logIn("wangwu");
        // The token is read before logging out, since ending the session is expected to clear it
        // from LoginPrefs.
        String token = LoginPrefs.getToken().getTokenSNO();
        account.findViewById(R.id.tacsdk_logout).performClick();
        Screens.await(account::isFinishing);
        assertFalse(TacSdk.isLogin());
        // After logout, a call with the old token must return code 80012 instead of profile data,
        // which shows the server ended the session too.
        assertEquals("80012", RpcClient.sdkService.natureGetInfo(token).blockingFirst().getCode());
    }

    /** Job 67: an expired token is refreshed and the call repeated; an ended session logs out and returns to login. */
    @Test
    public void expiredTokenIsRefreshedAndEndedSessionReturnsToLogin() throws Exception {
        logIn("wangwu");
        String token = LoginPrefs.getToken().getTokenSNO();
        // Expiring the token on the server makes the next profile call fail, so opening
        // MainActivity must lead to a refresh.
        StandInServer.expireToken(token);
        Activity account = Screens.open(MainActivity.createIntent(app));
        // A new token in LoginPrefs shows the refresh was saved. The masked mobile appearing
        // afterwards shows the failed call was repeated with that token.
        Screens.await(() -> !token.equals(LoginPrefs.getToken().getTokenSNO()));
        Screens.await(() -> "138****0003".equals(value(account, R.id.tacsdk_mobile)));
        assertTrue(TacSdk.isLogin());
        assertFalse(account.isFinishing());

        // Ending the session, rather than expiring the token, is expected to log out: the opened
        // activity finishes and the next screen is the login screen.
        StandInServer.endSession(LoginPrefs.getToken().getTokenSNO());
        Activity ended = Screens.open(MainActivity.createIntent(app));
        Screens.await(ended::isFinishing);
        assertFalse(TacSdk.isLogin());
        assertTrue(Screens.next() instanceof LoginActivity);
    }

    /** Job 68: a loading dialog while a call runs; the server's message on an error; the network message offline. */
    @Test
    public void loadingServerErrorAndNoNetworkFeedback() throws Exception {
        Activity login = typeLogin("nobody1");
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // The dialog is checked right after the click, before any await, so it must be shown
        // synchronously when the request starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals("正在加载…", ((ShadowProgressDialog) Shadow.extract(loading)).getMessage().toString());
        // An unknown account must produce the server's message as a toast, after which the dialog
        // is dismissed.
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        Screens.await(() -> !loading.isShowing());

        ShadowToast.reset();
        // Clearing the active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = typeLogin("zhangsan");
        offline.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // Asserted without waiting: with no network, the message appears during the click itself.
        // The latest dialog is not showing and no login happens.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(TacSdk.isLogin());
    }

    /** Job 69: the login, notice and account screens are kept out of screenshots and recordings. */
    @Test
    public void screensAreSecure() throws Exception {
        for (Activity screen : new Activity[] {Screens.open(LoginActivity.createIntent(app)), logIn("wangwu"),
                Screens.open(new android.content.Intent(app, ConfirmActivity.class))}) {
            int flags = screen.getWindow().getAttributes().flags;
            // The activity's toString is the failure message, so a failure names the screen that
            // lacks FLAG_SECURE.
            assertTrue(screen.toString(), (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        }
    }

    /** Job 70: the password is typed on the secure keyboard, shown masked, and shown or hidden with the eye. */
    @Test
    public void passwordIsTypedOnTheSecureKeyboardAndShownWithTheEye() throws Exception {
        Activity login = typeLogin("zhangsan");
        InfoItemEdit password = login.findViewById(R.id.tacsdk_login_password);
        assertEquals("Abc12345", password.getValue());
        // The shown text has the right length, eight characters, but contains no letters or
        // digits. It is a mask, while getValue holds the real password.
        assertEquals(8, password.getText().length());
        assertFalse(password.getText().toString().matches(".*[A-Za-z0-9].*"));
        // The first eye tap reveals the password in the text; the second hides it again without
        // changing the value.
        tapEye(password);
        assertEquals("Abc12345", password.getText().toString());
        tapEye(password);
        assertNotEquals("Abc12345", password.getText().toString());
        assertEquals("Abc12345", password.getValue());
    }

    private static void tapEye(View field) {
        // The tap lands two pixels inside the right padding edge and is centred vertically. For a
        // field 400 pixels wide with 24 pixels of right padding, x is 374. The coordinates are
        // relative to the field because the events are dispatched to it directly.
        float x = field.getWidth() - field.getPaddingRight() - 2;
        float y = field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a single tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
