/*
 * Shows the profile of the logged-in user; without a login it opens the login screen and finishes
 * itself.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import gov.valbenix.iam.tacsdk.TacSdk;

import unnamed.BaseFragment;
import unnamed.CorpProfileFragment;
import unnamed.LoginPrefs;
import unnamed.LoginRequiredActivity;
import unnamed.NaturalProfileFragment;
import unnamed.UserType;

public class ProfileActivity extends LoginRequiredActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TacSdk.isLogin()) {
            TacSdk.openLoginActivity(this);
            // finish follows the login launch, so this screen is not left behind it.
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment profileFragment;
        // Only NATURE gets the natural-person profile; any other stored type, null included, gets
        // the corp profile.
        if (LoginPrefs.getLastLoginType() == UserType.NATURE) {
            profileFragment = NaturalProfileFragment.newInstance();
        } else {
            profileFragment = CorpProfileFragment.newInstance();
        }
        // replace swaps out any fragment already in the content container.
        transaction.replace(android.R.id.content, profileFragment);
        transaction.commit();
    }
}
