package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.QrInfo;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.ui.QrInfoResultActivity;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;
import gov.valbenix.iam.third.zxing.CaptureActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 47–50: scan a web page's QR code, approve its login, help it by face, and open the confirmation from a host app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sdkScreensOnStandIn() throws Exception {
        Screens.onStandIn();
        // No host intents are set, so the SDK's own login and profile screens are the ones used.
        UiConf.setLoginIntent(null);
        UiConf.setProfileIntent(null);
        // UiConf is static; the scan menu is switched on here and off again after each test.
        UiConf.setShowQrinfoScan(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void scanOff() {
        UiConf.setShowQrinfoScan(false);
    }

    /** Job 47: the login screen's scan menu opens the camera, and the scanned code reaches the confirmation. */
    @Test
    public void job47ScansFromTheLoginScreen() throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(app));
        // A FACE code on the login screen asks whether to continue with a face check.
        scan(login, StandInServer.issueQr("FACE"));
        assertEquals("网页端请求人脸验证，是否继续？", text(login, R.id.tacsdk_qrcode_confirm_msg));
        assertTrue(login.findViewById(R.id.tacsdk_confirm).isEnabled());

        // Backing out returns to the login screen for a second scan.
        login.onBackPressed();
        // Text that is not a portal code is refused, shown as scanned, and the confirm button
        // stays off.
        scan(login, "https://example.com/not-the-portal");
        assertEquals("不支持的二维码内容", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/not-the-portal", text(login, R.id.tacsdk_qrcode_confirm_msg));
        assertFalse(login.findViewById(R.id.tacsdk_confirm).isEnabled());
    }

    /**
     * The login screen's scan menu shows on the natural tab only while UiConf switches it on; it asks for the camera
     * first, opens the scanner once granted, and a scan backed out of shows 扫码失败.
     */
    @Test
    public void loginScanMenuAsksForTheCameraAndReportsAFailedScan() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LoginPrefs.saveDeviceId("device-1"); // the phone-state grant of an earlier run: no request pending before the camera's
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        // The scan menu sits in the title bar of the fragment on top.
        View menu = ((BaseFragment) screen(login)).titlebar.getMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        Screens.idle(Duration.ofSeconds(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // No scanner opens before the camera is granted.
        assertEquals(null, Screens.next());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Activity scanner = Screens.next();
        assertTrue(scanner instanceof CaptureActivity);
        scanner.onBackPressed();
        // Robolectric does not route a finished activity's result to its caller, so it is passed
        // back by hand.
        shadowOf(login).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("扫码失败", ShadowToast.getTextOfLatestToast());

        ((UserTypeSwitcher.UserTypeListener) screen(login)).onUserTypeChanged(UserType.CORPORATION);
        assertEquals(View.GONE, menu.getVisibility());
        // With the switch off, the menu stays hidden even on the natural tab.
        UiConf.setShowQrinfoScan(false);
        Activity hidden = Screens.open(LoginActivity.createIntent(app, UserType.NATURE));
        assertEquals(View.GONE, ((BaseFragment) screen(hidden)).titlebar.getMenu().getVisibility());
    }

    /** Job 48: a natural person approves the browser's login from the profile screen; a corporation's code is refused. */
    @Test
    public void job48ApprovesABrowserLoginAsANaturalPerson() throws Exception {
        logIn(UserType.NATURE, StandInServer.Seed.NATURAL_LOGIN);
        Activity profile = Screens.open(ProfileActivity.createIntent(app));
        // A CP code is refused for a natural person, and its status stays "0".
        String corpQr = StandInServer.issueQr("CP");
        scan(profile, corpQr);
        assertEquals("不支持的二维码内容", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.findViewById(R.id.tacsdk_confirm).isEnabled());
        profile.onBackPressed();

        String qr = StandInServer.issueQr("NA");
        scan(profile, qr);
        assertEquals("确认在网页端登录？", text(profile, R.id.tacsdk_qrcode_confirm_msg));
        profile.findViewById(R.id.tacsdk_confirm).performClick();
        Screens.await(() -> profile.findViewById(R.id.tacsdk_confirm) == null);
        // An approved code's status starts with "1 " followed by what the approval sent.
        assertTrue(StandInServer.qrStatus(qrid(qr)).startsWith("1 "));
        assertEquals("0", StandInServer.qrStatus(qrid(corpQr)));
    }

    /** Job 48 as a corporation: the corporate profile's scan approves a CP code. */
    @Test
    public void job48ApprovesABrowserLoginAsACorporation() throws Exception {
        logIn(UserType.CORPORATION, StandInServer.Seed.CORP_LOGIN);
        Activity profile = Screens.open(ProfileActivity.createIntent(app));
        String qr = StandInServer.issueQr("CP");
        scan(profile, qr);
        profile.findViewById(R.id.tacsdk_confirm).performClick();
        Screens.await(() -> profile.findViewById(R.id.tacsdk_confirm) == null);
        // A corporation's approval sends its credit number.
        assertEquals("1 " + StandInServer.Seed.CORP_CREDIT_NO, StandInServer.qrStatus(qrid(qr)));
    }

    /** Job 49: logged out, the login screen's scan helps a browser recover a password by face; a failed capture sends nothing. */
    @Test
    public void job49HelpsABrowserByFace() throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(app));
        String qr = StandInServer.issueQr("FACE");
        scan(login, qr);
        // A backed-out capture sends nothing, so the status stays "0".
        captureFace(login, false);
        assertEquals("人脸验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", StandInServer.qrStatus(qrid(qr)));

        Thread.sleep(1100); // the confirm button takes one tap a second
        captureFace(login, true);
        Screens.await(() -> login.findViewById(R.id.tacsdk_confirm) == null);
        assertEquals("1 face", StandInServer.qrStatus(qrid(qr)));
    }

    /** Each of the other face steps asks in its own words and sends the browser its face. */
    @Test
    public void eachFaceStepAsksInItsOwnWordsAndSendsTheFace() throws Exception {
        // Each pair is the business type and the question its confirmation must show.
        String[][] steps = {
            {"GSFACE", "网页端请求人脸认证，是否继续？"},
            {"CERTFACE", "网页端请求通过人脸变更证件信息，是否继续？"},
            {"SECONDFACE", "网页端请求通过人脸进行二次认证，是否继续？"},
            {"UPGRADEFACE", "网页端请求通过人脸提升实名等级，是否继续？"}};
        for (String[] step : steps) {
            String qr = StandInServer.issueQr(step[0]);
            Activity confirm = startFromHost(qr);
            assertEquals(step[1], text(confirm, R.id.tacsdk_qrcode_confirm_msg));
            captureFace(confirm, true);
            Screens.await(confirm::isFinishing);
            // The business type is the assertion message, so a failure names the step.
            assertEquals(step[0], "1 face", StandInServer.qrStatus(qrid(qr)));
        }
    }

    /** Job 50: a host app opens the confirmation for a code it scanned itself; an unknown business type is refused. */
    @Test
    public void job50OpensTheConfirmationFromAHostApp() throws Exception {
        logIn(UserType.NATURE, StandInServer.Seed.NATURAL_LOGIN);
        // PAY is not a known business type, so the confirmation refuses it.
        Activity unknown = startFromHost("{\"businessType\":\"PAY\",\"qrid\":\"QR1\"}");
        assertEquals("不支持的二维码内容", ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.findViewById(R.id.tacsdk_confirm).isEnabled());

        String qr = StandInServer.issueQr("NA");
        Activity confirm = startFromHost(qr);
        confirm.findViewById(R.id.tacsdk_confirm).performClick();
        Screens.await(confirm::isFinishing);
        assertTrue(StandInServer.qrStatus(qrid(qr)).startsWith("1 "));
    }

    /** A code the browser has already had approved is refused with the server's message, and the screen stays. */
    @Test
    public void aUsedCodeIsRefusedWithTheServersMessage() throws Exception {
        logIn(UserType.NATURE, StandInServer.Seed.NATURAL_LOGIN);
        String qr = StandInServer.issueQr("NA");
        // The same code is approved twice; the second try waits for the toast instead of
        // finishing.
        for (int i = 0; i < 2; i++) {
            Activity confirm = startFromHost(qr);
            confirm.findViewById(R.id.tacsdk_confirm).performClick();
            Screens.await(() -> confirm.isFinishing() || ShadowToast.getLatestToast() != null);
        }
        // The second approval is refused with the server's message.
        assertEquals("二维码已使用", ShadowToast.getTextOfLatestToast());
    }

    private Activity startFromHost(String qr) throws Exception {
        // A plain activity starts the confirmation as a host app would.
        QrInfoResultActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), qr);
        return Screens.next();
    }

    /** Confirms the face step and answers the liveness capture with a face, or backs out of it. */
    private void captureFace(Activity host, boolean face) throws Exception {
        // Lets the confirmation settle before the tap, and the capture start before reading it.
        Screens.idle(Duration.ofSeconds(1));
        host.findViewById(R.id.tacsdk_confirm).performClick();
        Screens.idle(Duration.ofSeconds(1));
        Intent intent = Screens.nextStarted();
        // Confirming a face step must start the liveness capture.
        assertEquals(SilentLivenessActivity.class.getName(), intent.getComponent().getClassName());
        Screens.answerFaceCapture(host, intent, face);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String qrid(String qr) {
        // A scanned code is JSON carrying the qrid.
        return new Gson().fromJson(qr, QrInfo.class).getQrid();
    }

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Logs in with the seeded password on the SDK's own login screen, on the tab of the user type. */
    private void logIn(UserType type, String account) throws Exception {
        Activity login = Screens.open(LoginActivity.createIntent(app, type));
        View page = null;
        for (Fragment tab : screen(login).getChildFragmentManager().getFragments()) {
            // Picks the corporation tab for CORPORATION and the other tab for any other type.
            if (tab instanceof CorpLoginFragment == (type == UserType.CORPORATION)) {
                page = tab.getView();
            }
        }
        ((TextView) page.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(page.findViewById(R.id.tacsdk_login_password), StandInServer.Seed.PASSWORD);
        page.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // The login screen finishes once the login succeeds.
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    /** Clicks the screen's scan menu, shows a QR code of the text to the camera, and hands the scanner's answer back. */
    private void scan(Activity host, String text) throws Exception {
        View menu = ((BaseFragment) screen(host)).titlebar.getMenu();
        // Scanning requires the menu to be visible on this screen.
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        Screens.idle(Duration.ofSeconds(1));
        CaptureActivity scanner = (CaptureActivity) Screens.next();
        Screens.showQrCode(scanner, text);
        shadowOf(host).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Gives the confirmation time to show the scanned code.
        Screens.idle(Duration.ofSeconds(1));
    }
}
