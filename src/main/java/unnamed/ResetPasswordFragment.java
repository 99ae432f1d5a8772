/*
 * Sets a new password in one of two modes taken from transaction.type: 3 retrieves a forgotten
 * password, 6 changes the current one. onCreate caches the mode. initViews wires the three
 * password fields so every edit re-checks the submit button and, in mode 6, shows the old-password
 * row. onClick picks one of five server calls by mode, by account kind and by whether a login
 * number exists. On success it either returns with a toast in mode 6 or pushes a ResultFragment
 * that offers an immediate login in mode 3.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import io.reactivex.Observable;

public final class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private TextView accountText;
    private TextView hintText;
    private Button resetButton;
    private LinearLayout oldPasswordLayout;
    private InfoItemEdit oldPasswordEdit;
    InfoItemEdit passwordEdit;
    InfoItemEdit confirmEdit;

    // 3: retrieve a forgotten password, 6: modify the current password
    private int mode;

    /**
     * Enables submit only when both new fields are valid and identical; mode 6 also needs a
     * non-empty old password. For example, new "abc123" with confirm "abc124" keeps the button
     * disabled even if each value is valid on its own.
     */
    final void updateResetButton() {
        boolean enabled = passwordEdit.isValid() && confirmEdit.isValid() && TextUtils.equals(passwordEdit.getValue(), confirmEdit.getValue());
        if (mode == 6) {
            enabled = enabled && !TextUtils.isEmpty(oldPasswordEdit.getValue());
        }
        resetButton.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountText = findView(R.id.tacsdk_reset_password_account);
        hintText = findView(R.id.tacsdk_reset_password_hint);
        passwordEdit = findView(R.id.tacsdk_password);
        oldPasswordEdit = findView(R.id.tacsdk_password_old);
        oldPasswordLayout = findView(R.id.tacsdk_password_old_layout);
        confirmEdit = findView(R.id.tacsdk_password_confirm);
        resetButton = findView(R.id.tacsdk_reset_password);
        resetButton.setOnClickListener(ClickUtils.debounce(this));

        // Shows the login number, falling back to the ID card number when no login number is set.
        accountText.setText(TextUtils.isEmpty(transaction.loginNumber) ? transaction.natureIdcardNumber : transaction.loginNumber);
        // One listener is shared by all three fields, so an edit to any of them re-evaluates the
        // button.
        InfoItemEdit.OnValueChangedListener l = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateResetButton();
            }
        };
        oldPasswordEdit.setOnValueChangedListener(l);
        passwordEdit.setOnValueChangedListener(l);
        confirmEdit.setOnValueChangedListener(l);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns only when focus leaves a non-empty password that fails validation; an
                // empty field stays silent.
                if (!hasFocus && !TextUtils.isEmpty(passwordEdit.getValue()) && !passwordEdit.isValid()) {
                    Toast.makeText(getContext(), R.string.tacsdk_setup_password_hint, Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses the error colour only after focus leaves confirm with both fields filled
                // and different. Gaining focus, or any other case, restores the normal colour.
                if (!TextUtils.isEmpty(passwordEdit.getValue()) && !TextUtils.isEmpty(confirmEdit.getValue()) && !confirmEdit.getValue().equals(passwordEdit.getValue()) && !hasFocus) {
                    confirmEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                } else {
                    confirmEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                }
            }
        });

        // Sets the first button state before any edit, using the mode already read in onCreate.
        updateResetButton();

        // Mode 6 reuses the same layout: it hides the account and hint, shows the old-password row
        // and relabels the button.
        if (mode == 6) {
            setTitle(getString(R.string.tacsdk_modify_password));
            hintText.setText(R.string.tacsdk_modify_password_hint);
            hintText.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            oldPasswordLayout.setVisibility(View.VISIBLE);
            resetButton.setText(R.string.tacsdk_ok);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_reset_password, container, false);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_reset_password) {
            Observable observable = null;
            if (mode == 6) {
                String sessionId = transaction.tokenSno;
                String oldPwd = oldPasswordEdit.getValue(), newPwd = passwordEdit.getValue();
                // Mode 6 sends the session token with the old and new passwords; the account kind
                // picks the natural or the corporate endpoint.
                if (transaction.isNature()) {
                    observable = RpcClient.sdkService.natureUpdatePassword(sessionId, oldPwd, newPwd).compose(RpcClient.fragmentTransformer(this));
                }else{
                    observable = RpcClient.sdkService.corpUpdatePassword(sessionId, oldPwd, newPwd).compose(RpcClient.fragmentTransformer(this));
                    //如果是法人修改密码
                }
            } else if (mode == 3) {

                // Natural accounts are identified by ID card number, corporate ones by login
                // number.
                String idNo = transaction.isNature() ? transaction.natureIdcardNumber : transaction.loginNumber;
                String pwd = passwordEdit.getValue();

                String serviceSn = transaction.sessionNo;
                String realName = transaction.natureIdcardName;

                String faceImg = transaction.faceImg;
                // The natural path sends the real name, ID number and face image held on the
                // transaction together with the new password.
                if (transaction.isNature()) {
                    // natural account
                    observable = RpcClient.sdkService.natureRetrievePasswordByAutonymClass4(realName, idNo, DeviceIdProvider.getPictureControlsVersion(), faceImg, pwd)
                            .compose(RpcClient.fragmentTransformer(this));
                } else {
                    // An empty idNo picks the credit-code call; otherwise the login-number call is
                    // used. Both send sessionNo rather than idNo.
                    if (TextUtils.isEmpty(idNo)) {
                        // corp credit code
                        observable = RpcClient.sdkService.corpRetrievePasswordCreditCode(serviceSn, pwd)
                                .compose(RpcClient.fragmentTransformer(this));
                    } else {
                        // corp login number
                        observable = RpcClient.sdkService.corpRetrievePasswordLoginNo(serviceSn, pwd)
                                .compose(RpcClient.fragmentTransformer(this));
                    }
                }
            }

            // No request is built for a mode other than 3 or 6, so the click does nothing then.
            if(observable == null){
                return;
            }
            observable.subscribe(new MsgObserver() {
                @Override
                public void onSuccess(Object obj) {
                    // Reads transaction.type again rather than the cached field. The two match
                    // unless the transaction changes after onCreate.
                    int currentMode = ResetPasswordFragment.this.transaction.type;
                    // Mode 6 ends with a toast and a return to the previous screen.
                    if (currentMode == 6) {
                        Toast.makeText(getContext(), R.string.tacsdk_modify_password_succ, Toast.LENGTH_SHORT).show();
                        onBackClick();
                    } else if (currentMode == 3) {
                        // A login intent configured in UiConf takes precedence; otherwise a
                        // LoginActivity intent is built for the transaction's user type.
                        Intent intent = UiConf.getLoginIntent();
                        if (intent == null) {
                            intent = LoginActivity.createIntent(getContext(), UserType.valueOf(ResetPasswordFragment.this.transaction.userType));
                        }
                        String successHint = getString(R.string.tacsdk_forget_password_succ);
                        String buttonText = getString(R.string.tacsdk_login_instant);
                        // The result screen keeps the current title, shows the success hint and
                        // takes the login intent as its button action; it also receives the same
                        // transaction.
                        ResultFragment fragment = ResultFragment.newInstance(true, titlebar.getTitle(), successHint, intent, buttonText);
                        fragment.setTransaction(ResetPasswordFragment.this.transaction);
                        pushFragment(fragment);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because updateResetButton and initViews both read mode, and they see 0 if
        // they run before this.
        mode = transaction.type;
    }
}
