package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;


import gov.valbenix.iam.samr.LoginActivity;
import gov.valbenix.iam.samr.MainActivity;
import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInServer.Seed;

/** Jobs 27–30 and 33: a logged-in natural person changes password, mobile and login name, and opts in or out of IC registration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountChangesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity screen;

    @Before
    public void startOnStandIn() throws Exception {
        Screens.onStandIn();
        // Granted for every test, so the face capture in job 29 finds the camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Logs in on the app's login screen; returns the account screen it opens. */
    private FragmentActivity logIn(String account, String password) throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(app));
        ((TextView) login.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), password);
        // Cleared so that a toast from an earlier login is not taken as this login's refusal.
        ShadowToast.reset();
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // Either the login screen finishes on success or a toast reports a refusal; a refusal
        // returns null.
        Screens.await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing() ? (FragmentActivity) Screens.next() : null;
    }

    /** The SDK's own profile screen, opened by a host app that has no screens of its own. */
    private void openSdkProfile(String account) throws Exception {
        logIn(account, Seed.PASSWORD);
        // With no host profile intent, the SDK's own profile screen is the one in use, as for a
        // host with no screens.
        UiConf.setProfileIntent(null);
        screen = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
    }

    private Fragment top() {
        // Each step replaces the fragment in the content view, so the page is looked up on every
        // call.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    /**
     * Wall-clock time of the last tap; it starts at 0, so the first tap waits not at all.
     */
    private long lastTap;

    /** Taps a second past the last tap (the rows' debounce reads the wall clock) and lets the screen settle. */
    private void tap(int id) throws InterruptedException {
        // Waits until 1100 ms after the last tap, e.g. a last tap 300 ms ago sleeps 800 ms; a
        // closer tap would be dropped by the debounce.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        view(id).performClick();
        lastTap = System.currentTimeMillis();
        Screens.idle(Duration.ofSeconds(1));
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void awaitResultPage(int message) throws Exception {
        Screens.await(() -> top() instanceof ResultFragment);
        // The result page shows the string resource given as message.
        assertEquals(app.getString(message), ((TextView) view(R.id.tacsdk_result_text)).getText().toString());
    }

    private NaturalAccount saved() {
        return LoginPrefs.getNaturalUser().getAccount();
    }

    private void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Screens.idle(Duration.ofSeconds(1));
    }

    /** Job 27: old, new and confirm on the account screen; without the old password the button stays off. */
    @Test
    public void changesThePasswordOnTheAccountScreen() throws Exception {
        screen = logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD);
        tap(R.id.tacsdk_modify_password);
        assertTrue(top() instanceof ResetPasswordFragment);
        Screens.typeSecure(view(R.id.tacsdk_password), "New12345");
        Screens.typeSecure(view(R.id.tacsdk_password_confirm), "New12345");
        // With new and confirm matching but no old password, the button stays off.
        assertFalse(view(R.id.tacsdk_reset_password).isEnabled());
        Screens.typeSecure(view(R.id.tacsdk_password_old), Seed.PASSWORD);
        view(R.id.tacsdk_reset_password).performClick();
        Screens.await(() -> top() instanceof AccountManageFragment);
        assertEquals(app.getString(R.string.tacsdk_modify_password_succ), ShadowToast.getTextOfLatestToast());

        // Logging in again checks the server kept the change: the old password is refused, the new
        // one opens the main screen.
        LoginManager.getInstance().logout();
        assertNull(logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD));
        assertTrue(logIn(Seed.LEGAL_LOGIN, "New12345") instanceof MainActivity);
    }

    /** Job 27: a wrong old password is refused with the server's message and changes nothing. */
    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        screen = logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD);
        tap(R.id.tacsdk_modify_password);
        Screens.typeSecure(view(R.id.tacsdk_password_old), "Old12345");
        Screens.typeSecure(view(R.id.tacsdk_password), "New12345");
        Screens.typeSecure(view(R.id.tacsdk_password_confirm), "New12345");
        view(R.id.tacsdk_reset_password).performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        // The server's own message, shown as a toast.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ResetPasswordFragment);
        LoginManager.getInstance().logout();
        // The old password still logs in, so nothing changed.
        assertTrue(logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD) instanceof MainActivity);
    }

    /** Job 28: the SDK profile's mobile row, an SMS code to the new number; Next stays off without the code. */
    @Test
    public void changesTheMobileWithACodeSentToTheNewNumber() throws Exception {
        openSdkProfile(Seed.NATURAL_LOGIN);
        tap(R.id.tacsdk_mobile);
        assertTrue(top() instanceof ModifyPhoneFragment2);
        // The hint shows the saved account's getMobileSec value.
        assertEquals(saved().getMobileSec(), ((TextView) view(R.id.tacsdk_modify_phone_hint)).getText().toString());
        type(R.id.tacsdk_mobile, "13900000009");
        tap(R.id.tacsdk_send_verify_code);
        Screens.await(() -> StandInServer.lastSmsCode("13900000009") != null);
        // Next stays off until a code is typed.
        assertFalse(view(R.id.tacsdk_next).isEnabled());
        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode("13900000009"));
        tap(R.id.tacsdk_next);
        awaitResultPage(R.string.tacsdk_modify_phone_succ);
        assertEquals("13900000009", saved().getMobile());
        tap(R.id.tacsdk_next);
        // From the SDK profile's result page, Next opens a new profile screen.
        assertTrue(Screens.next() instanceof ProfileActivity);
    }

    /** Job 28: a number that an account already uses gets no code. */
    @Test
    public void aMobileInUseGetsNoCode() throws Exception {
        openSdkProfile(Seed.NATURAL_LOGIN);
        tap(R.id.tacsdk_mobile);
        type(R.id.tacsdk_mobile, Seed.LEGAL_MOBILE);
        tap(R.id.tacsdk_send_verify_code);
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该账号已存在", ShadowToast.getTextOfLatestToast());
        // No code is sent to a number already in use, and the send button stays on for another
        // try.
        assertNull(StandInServer.lastSmsCode(Seed.LEGAL_MOBILE));
        assertTrue(view(R.id.tacsdk_send_verify_code).isEnabled());
    }

    /** Job 29: the account screen's mobile row, a new number and a face capture; Next stays off until the face is taken. */
    @Test
    public void changesTheMobileWithAFaceCapture() throws Exception {
        screen = logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD);
        tap(R.id.tacsdk_mobile);
        assertTrue(top() instanceof ModifyPhoneFragment);
        type(R.id.tacsdk_mobile, "13900000008");
        assertFalse(view(R.id.tacsdk_next).isEnabled());
        // The first capture backs out without a frame, which is reported as a failed verification
        // and keeps Next off.
        tap(R.id.tacsdk_face_preview);
        captureFace(false);
        assertEquals(app.getString(R.string.tacsdk_face_verify_faield), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.tacsdk_next).isEnabled());
        tap(R.id.tacsdk_face_preview);
        captureFace(true);
        tap(R.id.tacsdk_next);
        awaitResultPage(R.string.tacsdk_modify_phone_succ);
        assertEquals("13900000008", saved().getMobile());
        tap(R.id.tacsdk_next);
        // From the account screen's result page, Next goes to the app's main screen.
        assertTrue(Screens.next() instanceof MainActivity);
    }

    /** Takes the face capture that the screen started, with a camera frame or backing out of it. */
    private void captureFace(boolean withFrame) throws Exception {
        // The capture is an activity started for a result; its intent is answered directly.
        Screens.answerFaceCapture(screen, shadowOf(screen).getNextStartedActivityForResult().intent, withFrame);
    }

    /** Job 30: the nickname's arrow, a new login name and a code sent to the current mobile; a too short name keeps Next off. */
    @Test
    public void changesTheLoginNameWithACodeToTheCurrentMobile() throws Exception {
        openSdkProfile(Seed.NATURAL_LOGIN);
        ((InfoItemView) view(R.id.tacsdk_nickname)).getArrowView().performClick();
        Screens.idle(Duration.ofSeconds(1));
        assertTrue(top() instanceof ModifyLoginNoFragment);
        tap(R.id.tacsdk_send_verify_code);
        Screens.await(() -> StandInServer.lastSmsCode(Seed.NATURAL_MOBILE) != null);
        type(R.id.tacsdk_verify_code, StandInServer.lastSmsCode(Seed.NATURAL_MOBILE));
        // Two characters are too short and keep Next off.
        type(R.id.tacsdk_loginno, "zs");
        assertFalse(view(R.id.tacsdk_next).isEnabled());
        type(R.id.tacsdk_loginno, "zhang_san2");
        tap(R.id.tacsdk_next);
        awaitResultPage(R.string.tacsdk_modify_loginno_succ);
        assertEquals("zhang_san2", saved().getLoginNo());

        LoginManager.getInstance().logout();
        assertNull(logIn(Seed.NATURAL_LOGIN, Seed.PASSWORD));
        // The old login name is refused and the new one logs in, landing on the SDK profile screen
        // because the profile intent was cleared.
        assertTrue(logIn("zhang_san2", Seed.PASSWORD) instanceof ProfileActivity);
    }

    /** Job 33: at level 4, opt in with an end date picked after the hint (no day before today), change it, then opt out. */
    @Test
    public void optsInAndOutOfIcRegistration() throws Exception {
        screen = logIn(Seed.LEGAL_LOGIN, Seed.PASSWORD);
        InfoItemView icReg = view(R.id.tacsdk_ic_reg);
        tap(R.id.tacsdk_ic_reg);
        // Accepting the hint dialog opens the date picker.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        // The picker starts ten days from today.
        assertEquals(day.get(Calendar.DATE), picker.datePicker.getDayOfMonth());
        // A day in 2000 is not accepted: the picker keeps to days from today onward, so the year
        // stays later.
        picker.datePicker.updateDate(2000, 0, 1);
        assertTrue(picker.datePicker.getYear() > 2000);
        picker.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The end date is shown as eight digits: year, month, day.
        String end = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
        // The switch turns on only once the server has answered.
        Screens.await(() -> icReg.arrowView.isChecked());
        InfoItemView endDate = view(R.id.tacsdk_ic_reg_end_date);
        assertEquals(View.VISIBLE, endDate.getVisibility());
        assertEquals(end, endDate.getValue());

        tap(R.id.tacsdk_ic_reg_end_date);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(day.get(Calendar.DATE), picker.datePicker.getDayOfMonth());
        // Month 0 is January, so this picks 31 January of next year, shown as next year followed
        // by 0131.
        picker.datePicker.updateDate(day.get(Calendar.YEAR) + 1, 0, 31);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> endDate.getValue().equals((day.get(Calendar.YEAR) + 1) + "0131"));

        tap(R.id.tacsdk_ic_reg);
        Screens.await(() -> !icReg.arrowView.isChecked());
        assertEquals(View.GONE, endDate.getVisibility());
        // Opting out saves the tag "0" in the natural user's ext info.
        assertEquals("0", LoginPrefs.getNaturalUser().getExtInfo().getGongTag());
    }

    /** Job 33: below level 4, the switch offers the level-4 upgrade instead of the date. */
    @Test
    public void icRegistrationBelowLevel4LeadsToTheUpgrade() throws Exception {
        openSdkProfile(Seed.NATURAL_LOGIN);
        tap(R.id.tacsdk_ic_reg);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof NatureRealManFragment);
        assertEquals(7, ((BaseFragment) top()).transaction.type);
    }
}
