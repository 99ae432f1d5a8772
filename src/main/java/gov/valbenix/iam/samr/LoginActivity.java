/*
 * Opens the login flow: if TacSdk already has a logged-in user it forwards to the profile screen
 * and closes, otherwise it puts a NaturalLoginFragment into the window content.
 */
package gov.valbenix.iam.samr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.ui.BaseActivity;

import unnamed.NaturalLoginFragment;

public class LoginActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(TacSdk.isLogin()){
            TacSdk.openLoginUserProfileActivity(this);
            finish();
            // Returning skips the fragment transaction for an activity that is already finishing.
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, NaturalLoginFragment.newInstance());
        ft.commit();
    }

}
