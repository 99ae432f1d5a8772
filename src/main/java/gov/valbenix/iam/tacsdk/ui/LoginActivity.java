/*
 * Shows the login fragment for a chosen user type, or finishes at once when a user is already
 * logged in. The type travels as an enum name in the Intent. It falls back to the last login type,
 * then to NATURE.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import gov.valbenix.iam.tacsdk.TacSdk;

import unnamed.LoginFragment;
import unnamed.LoginPrefs;
import unnamed.UserType;

public class LoginActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    /**
     * A null type becomes the last login type, or NATURE when none is stored.
     */
    public static Intent createIntent(Context context, UserType userType) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (userType == null) {
            userType = LoginPrefs.getLastLoginType();
            if (userType == null) {
                userType = UserType.NATURE;
            }
        }
        intent.putExtra("userType", userType.name());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TacSdk.isLogin()) {
            finish();
            return;
        }
        FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
        String userTypeStr = getIntent().getStringExtra("userType");
        UserType userType;
        try {
            // valueOf throws on a missing or unknown name; the catch then repeats the same
            // fallback chain as createIntent.
            userType = UserType.valueOf(userTypeStr);
        } catch (Throwable throwable) {
            userType = LoginPrefs.getLastLoginType();
            if (userType == null) {
                userType = UserType.NATURE;
            }
        }
        transaction.add(android.R.id.content, LoginFragment.newInstance(userType));
        transaction.commit();
    }

}
