/*
 * Handles a successful register chain. It builds a corporation login transaction from the entered
 * username and password, then pushes a success result page. The page's action opens the login
 * intent from UiConf, or the default LoginActivity when that is null.
 */
package unnamed;

import android.content.Intent;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;

final class RegisterObserver extends MsgObserver {
   final CorpRegisterFragment fragment;

   RegisterObserver(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onSuccess(Object msg) {
      Transaction transaction = Transaction.create(UserType.CORPORATION, 17);
      transaction.loginNumber = this.fragment.usernameEdit.getValue();
      transaction.password = this.fragment.passwordEdit.getValue();
      // The fragment's own transaction also receives the username, separately from the new
      // transaction handed to the result page.
      this.fragment.transaction.loginNumber = this.fragment.usernameEdit.getValue();
      Intent loginIntent = UiConf.getLoginIntent();
      if (loginIntent == null) { loginIntent = LoginActivity.createIntent(this.fragment.getContext(), UserType.CORPORATION); }
      String message = this.fragment.getString(R.string.tacsdk_enroll_succ);
      String instant = this.fragment.getString(R.string.tacsdk_login_instant);
      ResultFragment resultFragment = ResultFragment.newInstance(true, this.fragment.titlebar.getTitle(), message, loginIntent, instant);
      resultFragment.setTransaction(transaction);
      this.fragment.pushFragment(resultFragment);
   }
}
