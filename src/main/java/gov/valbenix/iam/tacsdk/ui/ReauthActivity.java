/*
 * Runs a second authentication for a logged-in natural person. The Intent from createIntent
 * carries a ReauthMode name. onCreate checks the login, then builds a Transaction with the token
 * serial and the account's mobile number. It then picks a password fragment, a real-person
 * fragment with a target autonym class, or an error result for any other mode.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.ReauthMode;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;

import unnamed.BaseFragment;
import unnamed.LoginPrefs;
import unnamed.LoginRequiredActivity;
import unnamed.NatureRealManFragment;
import unnamed.ReauthPasswordFragment;
import unnamed.ResultFragment;
import unnamed.RpcClient;
import unnamed.UserType;

public class ReauthActivity extends LoginRequiredActivity {
    public static Intent createIntent(ReauthMode mode) {
        Intent intent = new Intent();
        // Uses RpcClient.application as the context, so callers need no Context of their own.
        intent.setClass(RpcClient.application, ReauthActivity.class);
        intent.putExtra("reauth_mode", mode.name());
        return intent;
    }

    private ReauthMode mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing login or a non-NATURE user shows a toast and closes the screen before anything
        // else is read.
        if (!TacSdk.isLogin() || LoginPrefs.getLastLoginType() != UserType.NATURE) {
            Toast.makeText(this, "尚未登录或当前登录用户不是自然人，无法使用二次认证功能", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        BaseFragment reauthFragment = null;
        // valueOf throws when the reauth_mode extra is missing or is not a ReauthMode name.
        mode = ReauthMode.valueOf(getIntent().getStringExtra("reauth_mode"));
        Transaction transaction = Transaction.create(UserType.NATURE, 8);
        transaction.tokenSno = LoginPrefs.getToken().getTokenSNO();
        transaction.loginNumber = LoginPrefs.getNaturalUser().getAccount().getMobile();
        if (mode == ReauthMode.PASSWORD) {
            reauthFragment = ReauthPasswordFragment.newInstance();
            reauthFragment.setTransaction(transaction);
        } else if (mode == ReauthMode.REAL_NAME) {
            transaction.setTargetAutonymClass(AutonymClass.CLASS_3);
            reauthFragment = NatureRealManFragment.newInstance(transaction);
        } else if (mode == ReauthMode.REAL_MAN) {
            transaction.setTargetAutonymClass(AutonymClass.CLASS_4);
            reauthFragment = NatureRealManFragment.newInstance(transaction);
        } else if (mode == ReauthMode.REAL_IDCARD) {
            transaction.setTargetAutonymClass(AutonymClass.CLASS_5);
            reauthFragment = NatureRealManFragment.newInstance(transaction);
        } else {
            // Any other mode shows a failure result instead of closing the screen.
            reauthFragment = ResultFragment.newInstance(false, "无法支持的二次认证方式", "无法支持认证方式", null, "确定");
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, reauthFragment);
        fragmentTransaction.commit();
    }
}
