/*
 * Hosts a single fragment whose class name arrives in the "arg_act" extra; createIntent fills it
 * with AccountManageFragment, and onCreate instantiates that class by reflection and adds it to
 * the window content.
 */
package gov.valbenix.iam.samr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import gov.valbenix.iam.tacsdk.ui.BaseActivity;

import unnamed.AccountManageFragment;

public class MainActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The fully qualified name is what Fragment.instantiate needs to load the class, which
        // must be public with a public no-argument constructor.
        intent.putExtra("arg_act", AccountManageFragment.class.getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without this extra, fragmentName is null and instantiating the fragment fails, so callers
        // should use createIntent.
        String fragmentName = intent.getStringExtra("arg_act");
        Fragment fragment = Fragment.instantiate(this, fragmentName);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, fragment);
        ft.commit();
    }

}
