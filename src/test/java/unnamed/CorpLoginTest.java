/*
 * Robolectric tests that drive the SDK's LoginActivity on its corporation tab against
 * StandInServer, with both UiConf intents cleared so the SDK's own screens open. Every lookup goes
 * through screen(), which finds the corporation page of the login pager or, after navigation,
 * whichever fragment replaced the login content. Typing goes through the secure keyboard. Taps are
 * spaced by wall-clock time, and waits retry Screens.await. The static helpers and the static
 * lastTap are shared with CorpProfileTest, so tap spacing holds across both classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import standin.StandInServer;

/** Jobs 10–12, 16, 19 and 26: the SDK's own login screen (a host app without screens) serving corporations. */
@RunWith(RobolectricTestRunner.class)
public class CorpLoginTest {

    /**
     * The activity under test; logInAgain replaces it with the login screen that a result page
     * opens.
     */
    private Activity login;

    @Before
    public void openSdkLogin() throws Exception {
        Screens.onStandIn();
        // Both intents are cleared before the screen opens, so it and every screen it leads to are
        // the SDK's own.
        UiConf.setLoginIntent(null);
        UiConf.setProfileIntent(null);
        login = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, not its superclasses, so a field
     * declared higher up fails with NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The corporation page of the login pager, or the screen that replaced the login screen. */
    private View screen() {
        // Read on every call, so after any navigation the helpers see the current page without
        // keeping stale views.
        Fragment top = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // While the pager is showing, the first CorpLoginFragment among its children is the page
        // wanted, whatever tab is current.
        if (top instanceof LoginFragment) {
            for (Fragment f : top.getChildFragmentManager().getFragments()) {
                if (f instanceof CorpLoginFragment) {
                    return f.getView();
                }
            }
        }
        // Register, activation, reset and result pages replace the login content; if no fragment
        // is there, top is null and this throws NullPointerException.
        return top.getView();
    }

    private void type(int id, String text) {
        ((InfoItemEdit) screen().findViewById(id)).setText(text);
    }

    /** Clears a password field (a long press on the secure keyboard's delete key) and types on the keyboard. */
    static void typeSecure(InfoItemEdit edit, String text) throws Exception {
        // The keyboard is read from a private field, because the field itself offers no way to
        // clear it.
        SecureKeyboard keyboard = (SecureKeyboard) field(edit, "valuePopup");
        if (keyboard == null) { // a field outside an activity's window has no secure keyboard
            edit.setText(text);
            return;
        }
        // Clearing first lets the helper retype a field that already holds text, as the tests do
        // after a mismatched confirm; the assert below catches a clear that did not take.
        keyboard.panelHolder.findViewWithTag(5).performLongClick();
        Screens.typeSecure(edit, text);
        assertEquals(text, edit.getValue());
    }

    private void typeSecure(int id, String text) throws Exception {
        typeSecure((InfoItemEdit) screen().findViewById(id), text);
    }

    /**
     * Static so the spacing holds across test instances, which JUnit creates per test, and across
     * CorpProfileTest's calls.
     */
    private static long lastTap;

    /** Taps a view a second past the last tap (the buttons' debounce reads the wall clock), and lets the screen settle. */
    static void tap(View view) throws Exception {
        // Example: last tap at 10,000 ms and now at 10,500 ms gives a 600 ms sleep; once 1100 ms
        // have passed, max makes it 0.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        // Settling before the tap too lets earlier replies redraw the view before it is clicked.
        Screens.idle(Duration.ofSeconds(2));
        view.performClick();
        lastTap = System.currentTimeMillis();
        Screens.idle(Duration.ofSeconds(2));
    }

    private void tap(int id) throws Exception {
        tap(screen().findViewById(id));
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /**
     * The corporation tab is chosen on every call, so this also works on the fresh login screen
     * that logInAgain takes over.
     */
    private void logIn(String account, String password, boolean asNatural) throws Exception {
        // asNatural only sets the checkbox state; it does not click it, so its listener is not
        // relied on here.
        login.findViewById(R.id.tacsdk_usertype_corp).performClick();
        type(R.id.tacsdk_login_username, account);
        typeSecure(R.id.tacsdk_login_password, password);
        ((CheckBox) screen().findViewById(R.id.tacsdk_corp_login_nature)).setChecked(asNatural);
        tap(R.id.tacsdk_login_btn_pass);
    }

    /** Screens.await with a longer limit, for a machine under load: the stand-in's replies can take seconds. */
    static void await(BooleanSupplier condition) throws Exception {
        // Up to three rounds, i = 0, 1 and 2, which triples Screens.await's own limit; only the
        // third AssertionError escapes, and other exceptions end the wait at once.
        for (int i = 0; ; i++) {
            try {
                Screens.await(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    static void awaitToast(String text) throws Exception {
        try {
            await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // The new message names the toast actually shown, or "null" when none was, instead of
            // the bare failed wait.
            throw new AssertionError("toast \"" + ShadowToast.getTextOfLatestToast() + "\" instead of \"" + text + "\"");
        }
    }

    /** Sends the SMS code to the mobile on the screen and types it in. */
    private void smsCode(String mobile) throws Exception {
        type(R.id.tacsdk_mobile, mobile);
        tap(R.id.tacsdk_send_verify_code);
        // Waits until StandInServer records a code for that exact number before reading it, since
        // the send is answered asynchronously.
        await(() -> StandInServer.lastSmsCode(mobile) != null);
        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode(mobile));
    }

    private void awaitResult(int message) throws Exception {
        // The result text's presence is what marks the result page having replaced the form.
        await(() -> screen().findViewById(R.id.tacsdk_result_text) != null);
        assertEquals(login.getString(message), text(R.id.tacsdk_result_text));
    }

    /** From a result page with "log in now": the login screen it opens, where the account logs in. */
    private void logInAgain(String account, String password) throws Exception {
        // The result page's Next closes this screen and opens a fresh login screen, which becomes
        // login for the rest of the test.
        tap(R.id.tacsdk_next);
        await(login::isFinishing);
        login = Screens.next();
        logIn(account, password, false);
        await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    @Test
    public void tabsSwitchBetweenNaturalAndCorporation() throws Exception {
        ViewPager pager = login.findViewById(R.id.tacsdk_login_container);
        // Page 0 is the natural person, page 1 the corporation.
        assertEquals(0, pager.getCurrentItem());
        login.findViewById(R.id.tacsdk_usertype_corp).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tacsdk_indicator_corp).getVisibility());
        // Turning the pager directly, not by the tab, must still hide the corporation indicator.
        pager.setCurrentItem(0);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.tacsdk_indicator_corp).getVisibility());
    }

    @Test
    public void corporationLogsInByTokenType() throws Exception {
        logIn("", "Abc12345", false);
        // Read straight after the tap with no wait, so the empty name is expected to be refused on
        // the device, before any request.
        assertEquals(login.getString(R.string.tacsdk_corp_login_pass_failed_no_username), ShadowToast.getTextOfLatestToast());
        logIn("demo_corp", "Wrong12345", false);
        // The server's refusal arrives asynchronously, hence awaitToast, and it leaves no session.
        awaitToast("账号或密码错误");
        assertFalse(TacSdk.isLogin());
        logIn("demo_agent", "Abc12345", false);
        await(login::isFinishing);
        // The account's kind is stored as the login mode, with the last login type and the account
        // name, under these keys.
        assertEquals("CORP_AGENTER", LoginPrefs.getString("corp_login_mode", ""));
        assertEquals(UserType.CORPORATION, LoginPrefs.getLastLoginType());
        assertEquals("demo_agent", LoginPrefs.getString("last_login_corp", ""));
    }

    @Test
    public void legalPersonLogsInToTheCorporationAsNaturalPerson() throws Exception {
        logIn("wangwu", "Abc12345", true);
        await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        // With the checkbox ticked, the stored mode differs and the saved corporate user is the
        // company's.
        assertEquals("CORP_NATURE", LoginPrefs.getString("corp_login_mode", ""));
        assertEquals("北京示例科技有限公司", LoginPrefs.getCorpUser().getAccount().getName());
    }

    @Test
    public void corporationRegistersThenLogsIn() throws Exception {
        login.findViewById(R.id.tacsdk_usertype_corp).performClick();
        tap(R.id.tacsdk_register_btn);
        // The register fragment is kept because its popup field is read after later taps.
        Fragment register = ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(android.R.id.content);
        tap(R.id.tacsdk_corporation_type);
        // The type popup appears only after the tap; the checked reflection exception is wrapped,
        // since a BooleanSupplier cannot throw one.
        await(() -> {
            try {
                return field(register, "corpTypePopup") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ((ListPopupWindow) field(register, "corpTypePopup")).performItemClick(0);
        assertEquals("企业法人", text(R.id.tacsdk_corporation_type));
        type(R.id.tacsdk_corporation_name, "上海新示例有限公司");
        type(R.id.tacsdk_corporation_credit_code, "91310115MA1H7PQ821");
        type(R.id.tacsdk_nature_name, "王五");
        type(R.id.tacsdk_idcard_number, "110105197503033459");
        ((InfoItemEdit) screen().findViewById(R.id.tacsdk_idcard_date_begin)).onDateSet(2015, 0, 1);
        ((InfoItemEdit) screen().findViewById(R.id.tacsdk_idcard_date_end)).onDateSet(2035, 0, 1);
        type(R.id.tacsdk_username, "new_corp");
        typeSecure(R.id.tacsdk_password, "Abc12345");
        // With every other field valid and the SMS code typed, the mismatched confirm alone must
        // keep Register off; retyping it on 573 turns it on.
        typeSecure(R.id.tacsdk_password_confirm, "Abc12346");
        smsCode("13900000011");
        assertFalse(screen().findViewById(R.id.tacsdk_register).isEnabled());
        typeSecure(R.id.tacsdk_password_confirm, "Abc12345");
        assertTrue(screen().findViewById(R.id.tacsdk_register).isEnabled());
        tap(R.id.tacsdk_register);
        awaitResult(R.string.tacsdk_enroll_succ);
        tap(R.id.tacsdk_next);
        // Next on the enrollment result logs the new corporation in and closes the screen.
        await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertEquals("上海新示例有限公司", LoginPrefs.getCorpUser().getAccount().getName());
        assertTrue(Screens.next() instanceof LoginActivity);
    }

    @Test
    public void corporationNeedingActivationIsActivatedThenLogsIn() throws Exception {
        // This account's login leads to an activation page, not the profile; the await spots it by
        // its button.
        logIn("trade_corp", "Abc12345", false);
        await(() -> screen().findViewById(R.id.tacsdk_forget_password) != null);
        type(R.id.tacsdk_user_id, "trade_corp");
        // A seven-digit mobile keeps the send button off.
        type(R.id.tacsdk_mobile, "1380000");
        assertFalse(screen().findViewById(R.id.tacsdk_send_verify_code).isEnabled());
        smsCode("13800000003");
        tap(R.id.tacsdk_forget_password);
        await(() -> screen().findViewById(R.id.tacsdk_confirm_btn) != null);
        type(R.id.tacsdk_username, "trade_corp");
        typeSecure(R.id.tacsdk_password, "New12345");
        typeSecure(R.id.tacsdk_password_confirm, "New12345");
        // After the code is accepted, a second page sets the account name and new password.
        tap(R.id.tacsdk_confirm_btn);
        awaitResult(R.string.tacsdk_nature_activate_succ);
        logInAgain("trade_corp", "New12345");
    }

    @Test
    public void corporationPasswordIsRecoveredBySmsThenLogsIn() throws Exception {
        login.findViewById(R.id.tacsdk_usertype_corp).performClick();
        tap(R.id.tacsdk_login_forget_password);
        type(R.id.tacsdk_user_id, "demo_corp");
        smsCode("13800000003");
        tap(R.id.tacsdk_forget_password);
        await(() -> screen().findViewById(R.id.tacsdk_reset_password) != null);
        assertEquals("demo_corp", text(R.id.tacsdk_reset_password_account));
        typeSecure(R.id.tacsdk_password, "New12345");
        // The confirm is one digit short, which must keep reset off until it matches.
        typeSecure(R.id.tacsdk_password_confirm, "New1234");
        assertFalse(screen().findViewById(R.id.tacsdk_reset_password).isEnabled());
        typeSecure(R.id.tacsdk_password_confirm, "New12345");
        tap(R.id.tacsdk_reset_password);
        awaitResult(R.string.tacsdk_forget_password_succ);
        logInAgain("demo_corp", "New12345");
    }
}
