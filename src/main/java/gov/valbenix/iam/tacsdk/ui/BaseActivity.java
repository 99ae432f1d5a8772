/*
 * Base screen for the SDK's activities. Each window is marked secure, and a result for request
 * code 256 goes to the GestureManager singleton. Each back press removes one support fragment,
 * skipping the lifecycle-tracking one at the head of the list, before the default back handling
 * runs.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixdario.appsdk.GestureManager;

import java.util.List;

public class BaseActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //禁止截图
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new StringBuilder("onNewIntent:").append(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 256 brings back the gesture password: RESULT_OK passes the returned
        // password on, and any other result code tells the manager that the user went back.
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                // Assumes a non-null result Intent whenever the result is RESULT_OK.
                String password = data.getStringExtra("KEY_GESTURE_PASSWORD");
                GestureManager.getInstance().setPassword(password);
            } else {
                GestureManager.getInstance().userPressBack();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //处理back键，能remove掉v4.Fragments
    @Override
    public void onBackPressed() {
        // check if got fragment to pop
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // remove the first fragment in the list
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> frgList = fragmentManager.getFragments();
            if (frgList.size() > 0) {
                // TODO sdk框架封装的 lifecycle跟踪Fragment会永久置于所有frg的frgList首位
                // 导致永远无法remove掉叠在其之上的frg
                Fragment lastfrg = frgList.get(0);
                String lastFrgTag = lastfrg.getTag();
                // If the head is the lifecycle fragment, the one after it is removed instead; when
                // that fragment is alone, the transaction stays empty and lastfrg still points to
                // it.
                if ("gov.valbenix.iam.sdk.rx.lifecycle2_tag".equals(lastFrgTag)) {
                    if (frgList.size() > 1) {
                        lastfrg = frgList.get(1);
                        transaction.remove(lastfrg);
                    }
                } else {
                    transaction.remove(lastfrg);
                }

                // Committing with state loss allowed keeps the removal from throwing if state was
                // already saved; super.onBackPressed still runs afterwards in every case.
                transaction.commitAllowingStateLoss();
                new StringBuilder("remove frg:").append(lastfrg);
            }
        }

        // default processing, if no v4fragments with backstack left will finish activity
        super.onBackPressed();
    }

}
