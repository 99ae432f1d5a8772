/*
 * Exercises the SDK's third-party and passwordless login paths under Robolectric. Each test opens
 * LoginActivity or ProfileActivity through Screens and taps buttons with the shared click helper.
 * It then answers for the outside app through WechatApp, AuthTask or EsscSDK, or calls
 * StandInServer to approve or inspect the request. Fragments are found by walking visible
 * fragments depth first, starting from the last added, so the helpers follow whatever page is on
 * top. The static lastClick spaces taps at least 1.1 seconds apart. Setup resets the device ID to
 * device-1 before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.pingan.ai.request.biap.Biap;
import com.tencent.mm.WechatApp;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;

import hc.mhis.paic.com.essclibrary.EsscSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Jobs 57–60, 13, 8, 34–36, 9: WeChat and Alipay logins and linking an unbound identity, the e-licence login through the
 * WeChat mini program, Hoofoo passwordless login, binding and protection, and the ESSC card login and application, on the
 * SDK's own screens against the stand-in server and the outside apps' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onStandIn() throws Exception {
        Screens.onStandIn();
        // The login-protection test switches the device ID to device-2. This reset puts every test
        // back on device-1.
        LoginPrefs.saveDeviceId("device-1");
        EsscSDK.getInstance().answer("{}"); // leaves ESSC pages an earlier test opened
    }

    private void install(String packageName) {
        // Registers the package with Robolectric's package manager so the SDK finds the outside
        // app installed. The package carries one signature built from a single byte.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The top visible fragment of that type on the screen. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Walks from the last fragment backwards and skips null and hidden ones. Each fragment is
        // checked before its children, so the latest visible match at the outer level wins.
        // Returns null when nothing matches, and click() then fails with a NullPointerException.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f == null || !f.isVisible()) {
                continue;
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Time of the last tap. It is static, so the spacing also holds from one test to the next
     * within the JVM.
     */
    private static long lastClick;

    /** Taps a button of the natural login page. */
    static void click(FragmentActivity activity, int id) throws InterruptedException {
        click(activity, NaturalLoginFragment2.class, id);
    }

    /** Taps a view of the top fragment of that type, past the buttons' one-second debounce. */
    static void click(FragmentActivity activity, Class<? extends Fragment> type, int id) throws InterruptedException {
        // Sleeps only for what remains of 1100 ms since the previous tap. A tap 300 ms after the
        // last waits 800 ms, and one 2 s later waits 0 because of Math.max.
        Thread.sleep(Math.max(0, lastClick + 1100 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        page(activity, type).getView().findViewById(id).performClick();
        Screens.idle(Duration.ZERO);
    }

    private static String toastAfter(Step action) throws Exception {
        // Resetting first keeps an older toast from satisfying the wait, so the action must show a
        // new toast.
        ShadowToast.reset();
        action.run();
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the server's reply reach the screen. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 50 ms sleep plus idling give the server's reply about half a second of
        // real time to reach the screen.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Screens.idle(Duration.ZERO);
        }
    }

    /**
     * A Runnable-like step whose body may throw checked exceptions, so test lambdas can call click
     * and Screens directly.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Job 57 and 59: a cancelled WeChat login; an unbound WeChat identity linked by logging in; then WeChat logs in. */
    @Test
    public void wechatLogin() throws Exception {
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        // Until the WeChat package is installed, the login button only shows a toast.
        assertEquals("未安装微信", toastAfter(() -> click(login, R.id.tacsdk_wechat_login)));
        install("com.tencent.mm");

        click(login, R.id.tacsdk_wechat_login);
        // The -2 answer leads to the cancelled-authorisation toast checked below. Screens.next
        // brings up the activity that receives the answer.
        assertTrue(WechatApp.answerAuth(app, -2, null));
        Screens.next();
        Screens.idle(Duration.ZERO);
        assertEquals("已取消微信授权", ShadowToast.getTextOfLatestToast());

        click(login, R.id.tacsdk_wechat_login);
        assertTrue(WechatApp.answerAuth(app, 0, "wx-openid-1"));
        Screens.next();
        // An openid that is not bound keeps the natural page open but sets its transaction type to
        // 15. A password login on that page then links the identity.
        Screens.await(() -> page(login, NaturalLoginFragment2.class).transaction.type == 15);
        NaturalLoginFragment2 bind = page(login, NaturalLoginFragment2.class);
        ((TextView) bind.getView().findViewById(R.id.tacsdk_login_username)).setText("zhangsan");
        Screens.typeSecure(bind.getView().findViewById(R.id.tacsdk_login_password), "Abc12345");
        click(login, R.id.tacsdk_login_btn_pass);
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());

        // After logout, the same openid logs in at once as the account seeded under NATURAL_LOGIN.
        LoginManager.getInstance().logout();
        FragmentActivity again = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        click(again, R.id.tacsdk_wechat_login);
        assertTrue(WechatApp.answerAuth(app, 0, "wx-openid-1"));
        Screens.next();
        Screens.await(again::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertEquals(StandInServer.Seed.NATURAL_LOGIN, LoginPrefs.getNaturalUser().getAccount().getLoginNo());
    }

    /** Job 58 and 60: a cancelled Alipay login; an unbound Alipay identity registers a new account bound to it; then Alipay logs in. */
    @Test
    public void alipayLogin() throws Exception {
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        assertEquals("未安装支付宝", toastAfter(() -> click(login, R.id.tacsdk_alipay_login)));
        install("com.eg.android.AlipayGphone");
        // With Alipay installed and no auth code set, AuthTask yields the user-cancel toast.
        AuthTask.authCode = null;
        assertEquals("用户取消", toastAfter(() -> click(login, R.id.tacsdk_alipay_login)));

        // With an auth code set, the next tap returns this identity, which no account is bound to
        // yet.
        AuthTask.authCode = "ali-user-9";
        click(login, R.id.tacsdk_alipay_login);
        Screens.await(() -> page(login, NaturalLoginFragment2.class).transaction.type == 15);
        click(login, R.id.tacsdk_register_btn);
        NatureRegisterFragment2 form = page(login, NatureRegisterFragment2.class);
        ((TextView) form.getView().findViewById(R.id.tacsdk_nature_name)).setText("钱七");
        // The form is filled partly through its public fields and partly by view id, with start
        // and end dates in January 2020 and 2040.
        form.idCardNumberEdit.setText("110101199505051232");
        form.idCardBeginEdit.onDateSet(2020, 0, 1);
        form.idCardEndEdit.onDateSet(2040, 0, 1);
        form.mobileEdit.setText("13900000009");
        form.sendCodeView.performClick();
        Screens.await(() -> StandInServer.lastSmsCode("13900000009") != null);
        ((TextView) form.getView().findViewById(R.id.tacsdk_verify_code)).setText(StandInServer.lastSmsCode("13900000009"));
        Screens.typeSecure(form.passwordEdit, "Qwe12345");
        Screens.typeSecure(form.passwordConfirmEdit, "Qwe12345");
        form.getView().findViewById(R.id.tacsdk_register).performClick();
        Screens.await(() -> page(login, ResultFragment.class) != null);

        // A new login screen with the same authCode finishes by itself, and the stored user
        // carries the ID number just registered.
        FragmentActivity again = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        click(again, R.id.tacsdk_alipay_login);
        Screens.await(again::isFinishing);
        assertEquals("110101199505051232", LoginPrefs.getNaturalUser().getAccount().getCert());
    }

    /** Job 13: the corporation logs in with its e-licence through the WeChat mini program, once the mini program approved it. */
    @Test
    public void businessLicenceLogin() throws Exception {
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app, UserType.CORPORATION));
        assertEquals("电子营业执照登录需要安装微信", toastAfter(() -> click(login, CorpLoginFragment.class, R.id.tacsdk_login_with_face)));
        install("com.tencent.mm");
        click(login, CorpLoginFragment.class, R.id.tacsdk_login_with_face);
        // The tap requests a QR id from the server. settle() gives the screen time to receive it
        // before the mini program answers.
        Screens.await(() -> StandInServer.lastEblQrid() != null);
        settle();
        // Answering before the server approved the QR id yields the not-confirmed toast.
        assertEquals("电子营业执照尚未确认", toastAfter(() -> {
            assertTrue(WechatApp.answerMiniProgram(app, 0, null));
            Screens.next();
        }));

        String first = StandInServer.lastEblQrid();
        click(login, CorpLoginFragment.class, R.id.tacsdk_login_with_face);
        // A second tap must produce a new QR id. Waiting for the change makes the approval target
        // the fresh one.
        Screens.await(() -> !first.equals(StandInServer.lastEblQrid()));
        settle();
        StandInServer.approveEbl(StandInServer.lastEblQrid(), StandInServer.Seed.CORP_LOGIN);
        assertTrue(WechatApp.answerMiniProgram(app, 0, null));
        Screens.next();
        Screens.await(login::isFinishing);
        // A corporate login records CORPORATION as the last login type and stores the seeded
        // credit number.
        assertEquals(UserType.CORPORATION, LoginPrefs.getLastLoginType());
        assertEquals(StandInServer.Seed.CORP_CREDIT_NO, LoginPrefs.getCorpUser().getAccount().getCreditNo());
    }

    /**
     * Returns without waiting, so callers choose whether to await the finish or a refusal toast.
     */
    private FragmentActivity logIn(String account) throws Exception {
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app, UserType.NATURE));
        View page = page(login, NaturalLoginFragment2.class).getView();
        ((TextView) page.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(page.findViewById(R.id.tacsdk_login_password), StandInServer.Seed.PASSWORD);
        click(login, R.id.tacsdk_login_btn_pass);
        return login;
    }

    private static ListView list(View view) {
        // Depth-first search for the first ListView with at least one row, which skips empty
        // lists. Returns null if none is found.
        if (view instanceof ListView && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row of the natural profile, and OK on the dialog it opens, if any. */
    private static void profileRow(FragmentActivity profile, int id, boolean confirm) throws Exception {
        // confirm must match whether the row really opens an AlertDialog, because the latest
        // dialog is cast without a check.
        click(profile, NaturalProfileFragment.class, id);
        if (confirm) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Jobs 34 and 35: bind the Hoofoo credential on this device, turn login protection on (a password login elsewhere is refused), unbind. */
    @Test
    public void hoofooBindAndProtect() throws Exception {
        // READ_PHONE_STATE is granted before any Hoofoo binding in these tests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        FragmentActivity profile = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        InfoItemView protect = page(profile, NaturalProfileFragment.class).getView().findViewById(R.id.tacsdk_hoofoo_protect);
        // The protect row stays hidden until a credential is bound on the device.
        assertEquals(View.GONE, protect.getVisibility());

        profileRow(profile, R.id.tacsdk_hoofoo_cert, true);
        Screens.await(() -> protect.getVisibility() == View.VISIBLE);
        assertTrue(HoofooManager.getInstance().hasBoundUsers.get());
        profileRow(profile, R.id.tacsdk_hoofoo_protect, false);
        // Tapping the protect row turns protection on, which shows as the row's arrow being
        // checked.
        Screens.await(() -> protect.arrowView.isChecked());

        LoginManager.getInstance().logout();
        // A different saved device ID makes the next login come from another device, which
        // protection refuses, so the activity stays open.
        LoginPrefs.saveDeviceId("device-2");
        FragmentActivity elsewhere = logIn(StandInServer.Seed.NATURAL_LOGIN);
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该账号已开启登录保护，请在绑定的设备上登录", ShadowToast.getTextOfLatestToast());
        assertFalse(elsewhere.isFinishing());

        LoginPrefs.saveDeviceId("device-1");
        // Back on device-1 the login passes. Confirming the credential row again unbinds it, which
        // hides the protect row and clears hasBoundUsers.
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        FragmentActivity again = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        InfoItemView protectAgain = page(again, NaturalProfileFragment.class).getView().findViewById(R.id.tacsdk_hoofoo_protect);
        Screens.await(() -> protectAgain.getVisibility() == View.VISIBLE);
        profileRow(again, R.id.tacsdk_hoofoo_cert, true);
        Screens.await(() -> protectAgain.getVisibility() == View.GONE);
        assertFalse(HoofooManager.getInstance().hasBoundUsers.get());
    }

    /** Job 8: with no account bound on the device the Hoofoo login refuses; once bound, picking the account logs in without a password. */
    @Test
    public void hoofooLogin() throws Exception {
        FragmentActivity first = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        // Before any account is bound, the Hoofoo button only shows a toast.
        assertEquals("本设备没有绑定的账号", toastAfter(() -> click(first, R.id.tacsdk_login_with_hoofoo)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        first.finish();
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        FragmentActivity profile = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        profileRow(profile, R.id.tacsdk_hoofoo_cert, true);
        Screens.await(() -> page(profile, NaturalProfileFragment.class).getView().findViewById(R.id.tacsdk_hoofoo_protect).getVisibility() == View.VISIBLE);
        LoginManager.getInstance().logout();

        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        click(login, R.id.tacsdk_login_with_hoofoo);
        // The account picker is a dialog, so its list is looked up in the dialog's decor view. It
        // has one row, the seeded mobile.
        ListView accounts = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, accounts.getCount());
        assertEquals(StandInServer.Seed.NATURAL_MOBILE, accounts.getItemAtPosition(0));
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        // A Hoofoo login stores the enum name HOOFOO under login_mode.
        assertEquals(AuthType.HOOFOO.name(), LoginPrefs.getString("login_mode", ""));
    }

    /** Job 9: an ESSC login the user leaves unauthorised is refused; the card holder's authorisation logs in. */
    @Test
    public void socialSecurityCardLogin() throws Exception {
        FragmentActivity login = (FragmentActivity) Screens.open(LoginActivity.createIntent(app));
        click(login, R.id.tacsdk_essc_login);
        Screens.await(() -> EsscSDK.getInstance().getUrl() != null);
        // The ESSC login opens a URL on the impower-login address with a query. Answering with an
        // empty JSON object leaves authorisation unfinished.
        assertTrue(EsscSDK.getInstance().getUrl().startsWith(Biap.getInstance().getImpowerLogin() + "?"));
        assertEquals("电子社保卡授权未完成", toastAfter(() -> EsscSDK.getInstance().answer("{}")));

        click(login, R.id.tacsdk_essc_login);
        Screens.await(() -> EsscSDK.getInstance().getUrl() != null);
        // esscAnswer builds the reply for that exact URL and the seeded ID, which logs in the
        // seeded natural account.
        EsscSDK.getInstance().answer(StandInServer.esscAnswer(EsscSDK.getInstance().getUrl(), StandInServer.Seed.NATURAL_ID));
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertEquals(StandInServer.Seed.NATURAL_LOGIN, LoginPrefs.getNaturalUser().getAccount().getLoginNo());
    }

    /** Job 36: the card application row shows only in debug builds; it opens the ESSC pages with the server's signature. */
    @Test
    public void socialSecurityCardApplication() throws Exception {
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        FragmentActivity release = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        // Before setDebug(true) the application row is hidden.
        assertEquals(View.GONE, page(release, NaturalProfileFragment.class).getView().findViewById(R.id.tacsdk_essc_issue).getVisibility());
        TacSdk.setDebug(true);
        FragmentActivity profile = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        profileRow(profile, R.id.tacsdk_essc_issue, false);
        Screens.await(() -> EsscSDK.getInstance().getUrl() != null);
        // The URL must be the index URL followed by the channel and serial numbers and a sign of
        // exactly 64 lowercase hex digits.
        assertTrue(EsscSDK.getInstance().getUrl().matches(Pattern.quote(Biap.getInstance().getIndexUrl())
                + "\\?channelNo=standin&serialNo=ESSC.*&sign=[0-9a-f]{64}"));
    }

    /** Every natural login brings the device's Hoofoo key in line with the server: a key the server forgot is dropped, a lost one made again. */
    @Test
    public void loginReconcilesTheHoofooKeyWithTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        String certKey = LoginPrefs.getNaturalUser().getAccount().getCertKey();
        HoofooManager hoofoo = HoofooManager.getInstance();
        // Binds a key locally with a ticket the server never issued. The next login is expected to
        // drop it.
        hoofoo.bind(certKey, "stale-ticket");
        LoginManager.getInstance().logout();
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        assertFalse(hoofoo.isBound(certKey));

        FragmentActivity profile = (FragmentActivity) Screens.open(ProfileActivity.createIntent(app));
        profileRow(profile, R.id.tacsdk_hoofoo_cert, true);
        Screens.await(() -> hoofoo.isBound(certKey) && LoginPrefs.getNaturalUser().getAccount().isHoofoo());
        // After a real bind, the key is removed only on the device. The next login is expected to
        // make it again.
        hoofoo.unbind(certKey, "lost-key-store");
        LoginManager.getInstance().logout();
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        assertTrue(hoofoo.isBound(certKey));
        // with the Hoofoo manager turned off, a bound key signs nothing and the login still goes through
        hoofoo.enabled = false;
        LoginManager.getInstance().logout();
        Screens.await(logIn(StandInServer.Seed.NATURAL_LOGIN)::isFinishing);
        // Turns the manager back on and unbinds, so the device holds no bound key after the test.
        hoofoo.enabled = true;
        hoofoo.unbind(certKey, "end-of-test");
    }
}
