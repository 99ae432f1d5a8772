/*
 * Finishes the activity whenever no login is active. It finishes at creation if the user is logged
 * out and registers as a logout listener so a later logout finishes it too; onDestroy removes that
 * listener.
 */
package unnamed;

import android.os.Bundle;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.ui.BaseActivity;

public class LoginRequiredActivity extends BaseActivity implements TacSdk.OnLogoutListener {
    protected LoginRequiredActivity() {
    }

    @Override
    public void onLogout() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().addListener(this);
        if(!TacSdk.isLogin()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeListener(this);
    }
}
