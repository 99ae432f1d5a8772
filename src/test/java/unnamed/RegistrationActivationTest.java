/*
 * Drives the SDK's registration and account-activation screens end to end under Robolectric,
 * against StandInServer's seeded accounts. Each test reaches a form through openSdkLogin or
 * openSdkRegistration, which store the opened activity in the screen field. The view helpers then
 * look up ids in the fragment that currently fills android.R.id.content, so every lookup follows
 * the navigation. SMS codes are read back from StandInServer once the send button has been tapped.
 * A wrong code is made by picking a six-digit value that differs from the real one. The activation
 * tests log in with the seeded inactive mobile, which leads to the ID and mobile check before the
 * login-name form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInServer.Seed;

/** Jobs 4, 15 and 18: the agreements read while registering, registration with SMS code, and activation after 90079. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivationTest {

    /**
     * The activity the helpers act on. Tests reassign it whenever a new activity comes up
     * (Screens.open or Screens.next), because top() reads its fragments from this one.
     */
    private Activity screen;

    @Before
    public void onStandIn() throws Exception {
        Screens.onStandIn();
    }

    /** Opens the SDK's own login screens, as a host app without screens of its own would. */
    private void openSdkLogin() throws Exception {
        UiConf.setLoginIntent(null);
        UiConf.setProfileIntent(null);
        screen = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    private void openSdkRegistration() throws Exception {
        openSdkLogin();
        // The register button sits inside the natural-person login tab, a child fragment of the
        // top fragment, so it is found through page() rather than view().
        page(NaturalLoginFragment2.class).findViewById(R.id.tacsdk_register_btn).performClick();
        awaitTop(NatureRegisterFragment2.class);
        // Waits until the certificate type shows the ID-card entry, the form's starting state that
        // the later steps build on.
        Screens.await(() -> "身份证".equals(((TextView) view(R.id.tacsdk_cert_type)).getText().toString()));
    }

    private Fragment top() {
        // Idles first so that pending fragment transactions are applied before the lookup. The
        // cast requires screen to be a FragmentActivity.
        Screens.idle(java.time.Duration.ZERO);
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The login page of the SDK's login tabs that is of the given class. */
    private View page(Class<?> type) {
        // Only the direct children of the top fragment are searched, in the child manager's order,
        // and the first instance of the class wins. Throwing AssertionError makes a missing tab
        // fail the test at this call.
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast lets the caller's target type decide T, so a wrong view type only
        // fails with ClassCastException where the result is used.
        return (T) top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void typeSecure(int id, String text) throws Exception {
        Screens.typeSecure(view(id), text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** Taps again once the screen's one-second guard against double taps has passed. */
    private void clickAgain(int id) throws Exception {
        // 1100 ms is just past the one-second guard, with 100 ms to spare. This is real time, so
        // each call adds about 1.1 seconds to the test.
        Thread.sleep(1100);
        click(id);
    }

    private void awaitToast(String text) throws Exception {
        Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitTop(Class<?> type) throws Exception {
        Screens.await(() -> type.isInstance(top()));
    }

    private String pageUrl() {
        WebView web = view(R.id.tacsdk_webview);
        // Reads the URL last handed to the WebView through its Robolectric shadow. Nothing is
        // rendered, so the page content is checked separately with asset().
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Sends the SMS code to the mobile on the screen and types it in. */
    private void sendAndTypeCode(String mobile) throws Exception {
        click(R.id.tacsdk_send_verify_code);
        // The code only exists once StandInServer has recorded it for that mobile, so this wait
        // must come before it is read.
        Screens.await(() -> StandInServer.lastSmsCode(mobile) != null);
        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode(mobile));
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Reads the whole asset and decodes it as UTF-8 so that Chinese text can be matched.
            // Try-with-resources closes the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // ------------------------------------------------------------------ job 4

    @Test
    public void agreementsOpenFromEachRegistrationForm() throws Exception {
        // SDK screens first: the natural registration form's protocol link loads
        // naturalPersonProtocol.html, and two back presses lead from the web view to the form and
        // then to the login tabs.
        openSdkRegistration();
        click(R.id.tacsdk_register_protocol);
        awaitTop(WebViewFragment.class);
        assertEquals("file:///android_asset/naturalPersonProtocol.html", pageUrl());
        assertTrue(asset("naturalPersonProtocol.html").contains("<body>"));
        screen.onBackPressed();
        awaitTop(NatureRegisterFragment2.class);
        screen.onBackPressed();
        awaitTop(LoginFragment.class);

        // The corporate tab's register button leads to the corporate form, whose agreement link
        // loads corpProtocol.html.
        page(CorpLoginFragment.class).findViewById(R.id.tacsdk_register_btn).performClick();
        awaitTop(CorpRegisterFragment.class);
        click(R.id.tacsdk_enroll_agreement);
        awaitTop(WebViewFragment.class);
        assertEquals("file:///android_asset/corpProtocol.html", pageUrl());
        assertTrue(asset("corpProtocol.html").contains("<body>"));

        // The app's own LoginActivity replaces screen here. Its register button leads to
        // NatureRegisterFragment, whose link loads agreement.html.
        screen = Screens.open(gov.valbenix.iam.samr.LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        click(R.id.tacsdk_register_btn);
        awaitTop(NatureRegisterFragment.class);
        click(R.id.tacsdk_register_protocol);
        awaitTop(WebViewFragment.class);
        assertEquals("file:///android_asset/agreement.html", pageUrl());
        assertTrue(asset("agreement.html").contains("用户服务协议"));
    }

    // ------------------------------------------------------------------ job 15

    @Test
    public void registersWithPassportAndSmsCodeThenLogsIn() throws Exception {
        openSdkRegistration();
        NatureRegisterFragment2 form = (NatureRegisterFragment2) top();

        click(R.id.tacsdk_cert_type);
        // certTypePopup is private, so reflection reads it. Item 1 switches the form to passport,
        // which changes the number hint and shows the nation field.
        Field popupField = NatureRegisterFragment2.class.getDeclaredField("certTypePopup");
        popupField.setAccessible(true);
        ((ListPopupWindow) popupField.get(form)).performItemClick(1);
        assertEquals("普通护照号码", form.idCardNumberEdit.getHint().toString());
        assertEquals(View.VISIBLE, form.nationEdit.getVisibility());
        click(R.id.tacsdk_cert_nation);
        // nationPopup is reachable directly, and item 6 of the list is expected to set the value
        // FRA.
        form.nationPopup.performItemClick(6);
        assertEquals("FRA", form.nationEdit.getValue());

        type(R.id.tacsdk_nature_name, "Jean Dupont");
        type(R.id.tacsdk_idcard_number, "E12345678");
        type(R.id.tacsdk_mobile, "1390000001");
        // A ten-digit mobile keeps the send-code button disabled. The eleven-digit one typed next
        // is what the code is sent to.
        assertFalse(view(R.id.tacsdk_send_verify_code).isEnabled());
        type(R.id.tacsdk_mobile, "13900000015");
        sendAndTypeCode("13900000015");
        typeSecure(R.id.tacsdk_password, "Pass20245");
        // With only the password typed, register stays disabled. It is enabled once the
        // confirmation matches.
        assertFalse(view(R.id.tacsdk_register).isEnabled());
        typeSecure(R.id.tacsdk_password_confirm, "Pass20245");
        assertTrue(view(R.id.tacsdk_register).isEnabled());
        click(R.id.tacsdk_register);

        awaitTop(ResultFragment.class);
        assertEquals("注册成功", ((TextView) view(R.id.tacsdk_result_text)).getText().toString());
        click(R.id.tacsdk_next);
        // The result page's next button finishes the activity, and by then the SDK reports a
        // login, so a successful registration also logs the user in.
        Screens.await(screen::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    // ------------------------------------------------------------------ job 18

    /** Logs in on the login page shown (the SDK's natural tab, or the app's own screen). */
    private void logIn(View page, String account, String password) throws Exception {
        ((TextView) page.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(page.findViewById(R.id.tacsdk_login_password), password);
        page.findViewById(R.id.tacsdk_login_btn_pass).performClick();
    }

    /** The activation steps after login answered 90079: ID, mobile and SMS code, then login name and password. */
    private void activate(String loginName, String password) throws Exception {
        // Activation reuses ForgetPasswordFragment for the ID, mobile and SMS code. Its
        // forget-password button then moves on to NatureActivateFragment for the login name and
        // password.
        awaitTop(ForgetPasswordFragment.class);
        type(R.id.tacsdk_user_id, Seed.INACTIVE_ID);
        type(R.id.tacsdk_mobile, Seed.INACTIVE_MOBILE);
        sendAndTypeCode(Seed.INACTIVE_MOBILE);
        click(R.id.tacsdk_forget_password);
        awaitTop(NatureActivateFragment.class);
        assertEquals("账号激活", ((TextView) view(R.id.tacsdk_titlebar_title)).getText().toString());
        type(R.id.tacsdk_username, loginName);
        typeSecure(R.id.tacsdk_password, password);
        typeSecure(R.id.tacsdk_password_confirm, password);
        click(R.id.tacsdk_confirm_btn);
        awaitTop(ResultFragment.class);
        assertEquals("账号激活成功", ((TextView) view(R.id.tacsdk_result_text)).getText().toString());
        click(R.id.tacsdk_next);
        // Checked without waiting: the next tap on the result page is expected to finish the
        // activity at once.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activatesFromTheSdkLoginScreensThenLogsIn() throws Exception {
        openSdkLogin();
        logIn(page(NaturalLoginFragment2.class), Seed.INACTIVE_MOBILE, Seed.PASSWORD);
        awaitTop(ForgetPasswordFragment.class);
        assertEquals("账号激活", ((TextView) view(R.id.tacsdk_titlebar_title)).getText().toString());
        type(R.id.tacsdk_user_id, "110101198505052340");
        type(R.id.tacsdk_mobile, Seed.INACTIVE_MOBILE);
        // With this ID number and the inactive mobile the send-code button stays disabled.
        // activate() then overwrites the ID with the seeded one.
        assertFalse(view(R.id.tacsdk_send_verify_code).isEnabled());
        activate("lisi_2024", "Lisi20245");

        // Once activation is done a fresh SDK LoginActivity comes up, and the new login name and
        // password log in on it.
        screen = Screens.next();
        assertTrue(screen instanceof LoginActivity);
        logIn(page(NaturalLoginFragment2.class), "lisi_2024", "Lisi20245");
        Screens.await(screen::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    @Test
    public void activatesFromTheAppsLoginScreenAfterTheRealNameCheck() throws Exception {
        screen = Screens.open(gov.valbenix.iam.samr.LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The app's own login screen is not one of the SDK tabs, so its fields are looked up from
        // the window's decor view.
        logIn(screen.getWindow().getDecorView(), Seed.INACTIVE_MOBILE, Seed.PASSWORD);
        awaitTop(NatureRealNameFragment.class);
        type(R.id.tacsdk_nature_name, "李四");
        // The seventeen-digit number keeps the real-name button disabled even after the start date
        // and the long-period option are set. Typing the seeded ID next is what the check accepts.
        type(R.id.tacsdk_idcard_number, "11010119850505234");
        ((InfoItemEdit) view(R.id.tacsdk_idcard_date_begin)).onDateSet(2015, 0, 1);
        // The long-period option fixes the end-date value that is asserted below.
        click(R.id.tacsdk_long_period);
        assertFalse(view(R.id.tacsdk_realname_btn).isEnabled());
        type(R.id.tacsdk_idcard_number, Seed.INACTIVE_ID);
        assertEquals("00000000", ((InfoItemEdit) view(R.id.tacsdk_idcard_date_end)).getValue());
        click(R.id.tacsdk_realname_btn);
        activate("lisi_app", "Lisi20245");

        screen = Screens.next();
        assertTrue(screen instanceof gov.valbenix.iam.samr.LoginActivity);
        logIn(screen.getWindow().getDecorView(), "lisi_app", "Lisi20245");
        Screens.await(screen::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void registrationStopsAtAnAccountThatExists() throws Exception {
        openSdkRegistration();
        type(R.id.tacsdk_mobile, Seed.NATURAL_MOBILE);
        click(R.id.tacsdk_send_verify_code);
        awaitToast("该账号已存在");
        // The refused send leaves no SMS recorded for the mobile, and the button stays enabled.
        assertEquals(null, StandInServer.lastSmsCode(Seed.NATURAL_MOBILE));
        assertTrue(view(R.id.tacsdk_send_verify_code).isEnabled());

        View number = view(R.id.tacsdk_idcard_number);
        ((TextView) number).setText(Seed.NATURAL_ID);
        // Typing the seeded ID and then moving focus from the number field to the mobile field is
        // what brings up the already-registered dialog.
        number.requestFocus();
        view(R.id.tacsdk_mobile).requestFocus();
        Screens.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Dialogs.AlertDialog2));
        // Takes the first AlertDialog2 among Robolectric's shown dialogs. Its positive button
        // leads back to the login tabs.
        Dialogs.AlertDialog2 dialog = (Dialogs.AlertDialog2) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof Dialogs.AlertDialog2).findFirst().get();
        assertEquals("该证件号码已注册账号，请直接登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.positiveButton.performClick();
        awaitTop(LoginFragment.class);
    }

    @Test
    public void idCardRegistrationNeedsValidityDatesAndTheRightCode() throws Exception {
        openSdkRegistration();
        // The ID-card form hides the nation field, unlike the passport form.
        assertEquals(View.GONE, view(R.id.tacsdk_cert_nation).getVisibility());
        type(R.id.tacsdk_nature_name, "钱七");
        type(R.id.tacsdk_idcard_number, "110105199202021234");
        type(R.id.tacsdk_mobile, "13900000016");
        click(R.id.tacsdk_send_verify_code);
        Screens.await(() -> StandInServer.lastSmsCode("13900000016") != null);
        // Picks a code that cannot match: 111111 if the real code is 000000, otherwise 000000.
        type(R.id.tacsdk_verify_code, "000000".equals(StandInServer.lastSmsCode("13900000016")) ? "111111" : "000000");
        typeSecure(R.id.tacsdk_password, "Qian20245");
        typeSecure(R.id.tacsdk_password_confirm, "Qian20245");
        // Without validity dates, register stays disabled even though every other field is filled.
        assertFalse(view(R.id.tacsdk_register).isEnabled());
        ((InfoItemEdit) view(R.id.tacsdk_idcard_date_begin)).onDateSet(2020, 0, 1);
        click(R.id.tacsdk_ten);
        // Months are zero-based as in DatePickerDialog, so 2020, 0, 1 is 1 January 2020. The
        // ten-year option adds ten years, giving 20300101.
        assertEquals("20300101", ((InfoItemEdit) view(R.id.tacsdk_idcard_date_end)).getValue());
        assertTrue(view(R.id.tacsdk_register).isEnabled());
        click(R.id.tacsdk_register);
        awaitToast("验证码错误");
        // A wrong code only shows the toast and leaves the form on top.
        assertTrue(top() instanceof NatureRegisterFragment2);

        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode("13900000016"));
        // A plain click this soon after the first tap would fall inside the one-second guard.
        // clickAgain waits it out.
        clickAgain(R.id.tacsdk_register);
        awaitTop(ResultFragment.class);
    }

    @Test
    public void activationChecksTheIdAgainstTheMobileAndTheCode() throws Exception {
        openSdkLogin();
        logIn(page(NaturalLoginFragment2.class), Seed.INACTIVE_MOBILE, Seed.PASSWORD);
        awaitTop(ForgetPasswordFragment.class);
        type(R.id.tacsdk_user_id, Seed.NATURAL_ID);
        type(R.id.tacsdk_mobile, Seed.INACTIVE_MOBILE);
        click(R.id.tacsdk_send_verify_code);
        awaitToast("身份证号与手机号不匹配");
        // A seeded ID other than the inactive one does not match the inactive mobile, so the send
        // is refused and no SMS is recorded.
        assertEquals(null, StandInServer.lastSmsCode(Seed.INACTIVE_MOBILE));

        type(R.id.tacsdk_user_id, Seed.INACTIVE_ID);
        clickAgain(R.id.tacsdk_send_verify_code);
        // The send button turning disabled shows that this send went through.
        Screens.await(() -> !view(R.id.tacsdk_send_verify_code).isEnabled());
        type(R.id.tacsdk_verify_code, "000000".equals(StandInServer.lastSmsCode(Seed.INACTIVE_MOBILE)) ? "111111" : "000000");
        click(R.id.tacsdk_forget_password);
        awaitToast("验证码错误");
        assertTrue(top() instanceof ForgetPasswordFragment);

        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode(Seed.INACTIVE_MOBILE));
        clickAgain(R.id.tacsdk_forget_password);
        awaitTop(NatureActivateFragment.class);
        type(R.id.tacsdk_username, "lisi_2024");
        typeSecure(R.id.tacsdk_password, "Lisi20245");
        typeSecure(R.id.tacsdk_password_confirm, "Lisi20246");
        // A confirmation that differs keeps the confirm button disabled, and the test stops there
        // without activating.
        assertFalse(view(R.id.tacsdk_confirm_btn).isEnabled());
    }
}
