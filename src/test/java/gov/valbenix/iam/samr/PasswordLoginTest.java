package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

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
        // The password is typed key by key through the field's secure keyboard, unlike the
        // username, which is set directly.
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), password);
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
    }

    @Test
    public void logsInAndOpensTheAccountScreen() throws Exception {
        logIn("zhangsan", "Abc12345");
        // The login's network work runs in the background, so this pumps the main looper until the
        // screen finishes, failing after ten seconds.
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
        assertTrue(Screens.next() instanceof MainActivity);
    }

    /** A saved login screen holds no typed password, and a field restored from it shows no bullets with nothing behind them. */
    @Test
    public void savedStateHoldsNoPassword() throws Exception {
        InfoItemEdit password = login.findViewById(R.id.tacsdk_login_password);
        Screens.typeSecure(password, "Abc12345");
        SparseArray<Parcelable> saved = new SparseArray<>();
        // Only the password field's own view state is saved, as the system would do before
        // recreating the screen.
        password.saveHierarchyState(saved);
        assertFalse(saved.toString().contains("Abc12345"));
        // A new field inflated from the login layout with no parent, so it gets nothing but the
        // saved state.
        InfoItemEdit restored = LayoutInflater.from(login).inflate(R.layout.samr_fragment_login, null)
                .findViewById(R.id.tacsdk_login_password);
        restored.restoreHierarchyState(saved);
        assertEquals("", restored.getText().toString());
    }

    /** A tap on the clear icon's place clears a plain field only while it has focus, as the icon shows only then. */
    @Test
    public void clearIconClearsOnlyAFocusedField() {
        InfoItemEdit username = login.findViewById(R.id.tacsdk_login_username);
        username.setText("zhangsan");
        // Focus moves to the password field, so the username is unfocused for the first tap and
        // must keep its text.
        login.findViewById(R.id.tacsdk_login_password).requestFocus();
        // One pixel inside the right padding, which includes any right compound drawable: a width
        // of 500 with a total right padding of 60 gives x = 439.
        float x = username.getWidth() - username.getTotalPaddingRight() - 1;
        tap(username, x);
        assertEquals("zhangsan", username.getValue());
        tap(username, x);
        assertEquals("", username.getValue());
    }

    private static void tap(View view, float x) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a down and then an up at x and half the view's height, with zero times and
            // meta state, so the view gets one whole tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn("zhangsan", "Wrong12345");
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // No login is recorded and the login screen stays open for another try.
        assertTrue(!TacSdk.isLogin() && !login.isFinishing());
    }
}
