/*
 * Recolours the password confirmation edit on focus changes. It uses the failure colour only when
 * the edit loses focus while both passwords are non-empty and differ, and the normal colour
 * otherwise, so regaining focus always clears the warning.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

final class PasswordConfirmFocusListener implements View.OnFocusChangeListener {
   final CorpRegisterFragment fragment;
   PasswordConfirmFocusListener(CorpRegisterFragment fragment) {
      this.fragment = fragment;
   }

   public final void onFocusChange(View view, boolean gainFocus) {
      // An empty value never counts as a mismatch; for example, a blank confirmation gets the
      // normal colour.
      if (!TextUtils.isEmpty(this.fragment.passwordEdit.getValue())
         && !TextUtils.isEmpty(this.fragment.passwordConfirmEdit.getValue())
         && !this.fragment.passwordConfirmEdit.getValue().equals(this.fragment.passwordEdit.getValue())
         && !gainFocus) {
         this.fragment.passwordConfirmEdit.setTextColor(this.fragment.getResources().getColor(R.color.tacsdk_text_validate_failed));
      } else {
         this.fragment.passwordConfirmEdit.setTextColor(this.fragment.getResources().getColor(R.color.tacsdk_text_normal));
      }
   }
}
