package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;

/** Job 5: a natural person logs in with account and password on the app's own login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private Activity login;

    @Before
    public void openLogin() throws Exception {
        Screens.onStandIn();
        login = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    private void logIn(String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), password);
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
    }

    @Test
    public void logsInAndOpensTheAccountScreen() throws Exception {
        logIn("zhangsan", "Abc12345");
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertTrue(Screens.next() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn("zhangsan", "Wrong12345");
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!TacSdk.isLogin() && !login.isFinishing());
    }
}
