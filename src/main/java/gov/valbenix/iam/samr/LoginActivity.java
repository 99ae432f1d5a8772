package gov.valbenix.iam.samr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.ui.BaseActivity;

import unnamed.FragmentOperation;
import unnamed.NaturalLoginFragment;

public class LoginActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged in user goes straight to the profile and this activity closes before any
        // fragment is added.
        if(TacSdk.isLogin()){
            TacSdk.openLoginUserProfileActivity(this);
            finish();
            return;
        }
        FragmentOperation ft = getSupportFragmentManager().beginTransaction();
        ft.replaceFragment(NaturalLoginFragment.newInstance());
        ft.commitTransaction();
    }

}
