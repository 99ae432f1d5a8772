/*
 * Robolectric tests of the login activity's flows: face login, re-verifying an expired real name
 * during login, registration followed by an immediate login, and the phone-state permission
 * request. Each test opens a fresh login activity in openLogin. Its fragments in the content
 * container are followed through top and awaitTop, and nextForResult reads the activities it
 * launched for a result. Outcomes are checked through toasts, whether the login activity finishes,
 * TacSdk.isLogin, LoginPrefs and the activity Screens.next reports.
 */
package gov.valbenix.iam.samr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;


import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginPrefs;
import unnamed.NatureRealManFragment;
import unnamed.NatureRegisterFragment;
import unnamed.ResultFragment;

/** Jobs 6, 7, 14, 17 and 71 on the app's own login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned before each test, so no state carries over between tests through this field.
     */
    private FragmentActivity login;

    @Before
    public void openLogin() throws Exception {
        Screens.onStandIn();
        login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
    }

    private View top() {
        Fragment fragment = login.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Null when the content container holds no fragment, or when the fragment has no view yet.
        return fragment == null ? null : fragment.getView();
    }

    private <T extends Fragment> T awaitTop(Class<T> type) throws Exception {
        // The cast after the wait cannot fail, because the same lookup was just seen to return an
        // instance of type.
        Screens.await(() -> type.isInstance(login.getSupportFragmentManager().findFragmentById(android.R.id.content)));
        return type.cast(login.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    private static void set(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The intent of the next screen the login screen started for a result, passing over the permission dialog. */
    private Intent nextForResult() {
        ShadowActivity.IntentForResult next;
        do {
            // Intents without a component, such as the permission request, are skipped. The loop
            // ends at the first explicit intent or, when the queue runs out, at null.
            next = shadowOf(login).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() == null);
        return next == null ? null : next.intent;
    }

    /** Job 6: username plus a face capture logs in; without a valid username no capture starts. */
    @Test
    public void faceLoginWithUsernameAndCapture() throws Exception {
        // Granted first, so the only thing that can stop the first tap is the empty username.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.tacsdk_login_with_face).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Nothing with a component was started for a result.
        assertNull(nextForResult());

        // Lets over a second pass before the same button is tapped again.
        Thread.sleep(1100);
        set(login.getWindow().getDecorView(), R.id.tacsdk_login_username, "zhangsan");
        login.findViewById(R.id.tacsdk_login_with_face).performClick();
        Intent capture = nextForResult();
        assertEquals(SilentLivenessActivity.class.getName(), capture.getComponent().getClassName());
        // Passes the capture intent and a true outcome to Screens.answerFaceCapture; the login is
        // then expected to finish and open MainActivity.
        Screens.answerFaceCapture(login, capture, true);
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertTrue(Screens.next() instanceof MainActivity);
    }

    /** Job 7: an expired real name is verified again (name, ID, validity) and the login then completes. */
    @Test
    public void expiredRealNameIsVerifiedAgainThenLoginCompletes() throws Exception {
        set(login.getWindow().getDecorView(), R.id.tacsdk_login_username, "zhaoliu");
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), "Abc12345");
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        awaitTop(NatureRealManFragment.class);
        View form = top();
        // The form arrives filled from the account being logged in; the test sets only the
        // validity dates.
        assertEquals("赵六", ((TextView) form.findViewById(R.id.tacsdk_nature_name)).getText().toString());
        InfoItemEdit id = form.findViewById(R.id.tacsdk_idcard_number);
        assertEquals("31010419880808456X", id.getValue());
        ((InfoItemEdit) form.findViewById(R.id.tacsdk_idcard_date_begin)).onDateSet(2020, 0, 1);
        ((InfoItemEdit) form.findViewById(R.id.tacsdk_idcard_date_end)).onDateSet(2040, 0, 1);
        View submit = form.findViewById(R.id.tacsdk_realname_btn);
        // Under InputValidator's check, the first 17 digits of this number weigh to 310; 310 % 11
        // = 2, and check code 2 is X. So the ending 1 leaves submit disabled, and the ending X
        // enables it.
        id.setText("310104198808084561");
        assertFalse(submit.isEnabled());
        id.setText("31010419880808456X");
        assertTrue(submit.isEnabled());
        // Still logged out, because login completes only after the verification is submitted.
        assertFalse(TacSdk.isLogin());

        submit.performClick();
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        // The stored account is still expected to report itself as not real-name after the
        // verification.
        assertFalse(LoginPrefs.getNaturalUser().getAccount().isRealName());
        assertTrue(Screens.next() instanceof MainActivity);
    }

    /** Jobs 14 and 17: register without an SMS code (a valid ID number, passwords that match), then log in at once from the success page. */
    @Test
    public void registerThenLogInFromTheSuccessPage() throws Exception {
        login.findViewById(R.id.tacsdk_register_btn).performClick();
        awaitTop(NatureRegisterFragment.class);
        View form = top();
        set(form, R.id.tacsdk_nature_name, "孙七");
        set(form, R.id.tacsdk_idcard_number, "110105199505051230");
        ((InfoItemEdit) form.findViewById(R.id.tacsdk_idcard_date_begin)).onDateSet(2020, 0, 1);
        ((InfoItemEdit) form.findViewById(R.id.tacsdk_idcard_date_end)).onDateSet(2040, 0, 1);
        set(form, R.id.tacsdk_mobile, "13900000009");
        Screens.typeSecure(form.findViewById(R.id.tacsdk_password), "Abc12345");
        // The confirmation is typed one character short, to reach the mismatch check once the ID
        // number passes.
        Screens.typeSecure(form.findViewById(R.id.tacsdk_password_confirm), "Abc1234");
        form.findViewById(R.id.tacsdk_register).performClick();
        // The ID number is checked before the passwords. For the number ending 1230, the first 17
        // digits weigh to 213; 213 % 11 = 4, and check code 4 is 8, so only the ending 8 is valid.
        assertEquals("身份证号不合法", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        set(form, R.id.tacsdk_idcard_number, "110105199505051238");
        form.findViewById(R.id.tacsdk_register).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        // Typing the missing 5 is expected to complete the confirmation as Abc12345, so the form
        // then submits.
        Screens.typeSecure(form.findViewById(R.id.tacsdk_password_confirm), "5");
        form.findViewById(R.id.tacsdk_register).performClick();
        awaitTop(ResultFragment.class);
        String shown = Screens.texts(login);
        // The collected screen text also serves as the failure message.
        assertTrue(shown, shown.contains("注册成功") && shown.contains("立即登录"));
        // Registering alone does not log in; the success page's button does.
        assertFalse(TacSdk.isLogin());

        top().findViewById(R.id.tacsdk_next).performClick();
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertEquals("13900000009", LoginPrefs.getNaturalUser().getAccount().getMobile());
        // A second LoginActivity is started and is already finishing before MainActivity opens.
        Activity loginAgain = Screens.next();
        assertTrue(loginAgain instanceof LoginActivity && loginAgain.isFinishing());
        assertTrue(Screens.next() instanceof MainActivity);
    }

    /** Job 71: the login screen asks for the phone state; refusing closes it, granting stores the device id. */
    @Test
    public void phoneStatePermissionRefusedClosesGrantedStoresTheDeviceId() throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Opening the login screen requests READ_PHONE_STATE and nothing else.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Refusing closes the login screen at once.
        assertTrue(login.isFinishing());

        FragmentActivity again = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        asked = shadowOf(again).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is set before the grant arrives, because the grant result is when the id
        // is read and stored.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(again.isFinishing());
        assertEquals("860000000000017", LoginPrefs.getDeviceId());
        // A third login screen, with the permission granted and the id stored, requests nothing.
        assertNull(shadowOf((Activity) Screens.open(LoginActivity.createIntent(app))).getLastRequestedPermission());
    }
}
