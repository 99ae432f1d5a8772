/*
 * Drives an activation form with username, password and confirm-password fields, keeping the
 * confirm button enabled only while the inputs are valid and the passwords match. The transaction
 * set by newInstance decides three things: whether the username is needed, which activation call
 * is sent, and what the result screen carries. initViews and onClick both read that transaction,
 * so it must be set before the fragment is shown. A successful call pushes a ResultFragment whose
 * button leads to a login screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import io.reactivex.Observable;

/**
 * 自然人信息激活页面
 */

public final class NatureActivateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hidden and left out of validation when the transaction already has a face image.
     */
    private InfoItemEdit usernameEdit;
    InfoItemEdit passwordEdit;
    InfoItemEdit confirmPasswordEdit;
    private Button confirmButton;

    /**
     * Sets the transaction before the fragment is attached, since initViews reads
     * transaction.faceImg straight away.
     */
    public static NatureActivateFragment newInstance(Transaction transaction) {
        NatureActivateFragment fragment = new NatureActivateFragment();
        fragment.setTransaction(transaction);
        return fragment;
    }

    /**
     * Enables the button only if both password fields are valid and hold equal text. The username
     * counts only when faceImg is empty. Example: with faceImg set and both fields holding
     * "abc123", the button is enabled even if the hidden username is invalid.
     */
    final void updateButtonState() {

        // TextUtils.equals also treats two nulls as equal.
        boolean pwValid = passwordEdit.isValid() && confirmPasswordEdit.isValid() &&
                TextUtils.equals(passwordEdit.getValue(), confirmPasswordEdit.getValue());
        if (TextUtils.isEmpty(transaction.faceImg)) {
            pwValid = pwValid && usernameEdit.isValid();
        }
        confirmButton.setEnabled(pwValid);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        usernameEdit = findView(R.id.tacsdk_username);
        passwordEdit = findView(R.id.tacsdk_password);
        confirmPasswordEdit = findView(R.id.tacsdk_password_confirm);

        if (!TextUtils.isEmpty(transaction.faceImg)) { // 用户名无需再填写
            usernameEdit.setVisibility(View.GONE);
        }

        // One shared listener, so an edit in any of the three fields recomputes the button state.
        InfoItemEdit.OnValueChangedListener valueChangedListener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateButtonState();
            }
        };
        usernameEdit.setOnValueChangedListener(valueChangedListener);
        passwordEdit.setOnValueChangedListener(valueChangedListener);
        confirmPasswordEdit.setOnValueChangedListener(valueChangedListener);
        // Only changes the text colour and does not affect the button. The failure colour appears
        // only when both fields are non-empty, they differ, and the confirm field has just lost
        // focus. Refocusing or clearing either field restores the normal colour.
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(passwordEdit.getValue()) && !TextUtils.isEmpty(confirmPasswordEdit.getValue())) {
                    if (confirmPasswordEdit.getValue().equals(passwordEdit.getValue()) || hasFocus) {
                        confirmPasswordEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                    } else {
                        confirmPasswordEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                    }

                } else
                    confirmPasswordEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
            }
        });

        confirmButton = findView(R.id.tacsdk_confirm_btn);
        confirmButton.setOnClickListener(ClickUtils.debounce(this));

        // Sets the initial button state from whatever values the fields start with.
        updateButtonState();

        // The title is replaced only for type 12, the same type onClick requires before sending
        // anything.
        if (transaction.type == 12) {
            setTitle(getString(R.string.tacsdk_nature_activate));
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks on any other view, or with a type other than 12, do nothing.
        if (v.getId() == R.id.tacsdk_confirm_btn) {
            if (transaction.type == 12) {
                // isNature chooses the personal activation calls; otherwise the corporate call
                // below is used.
                if (transaction.isNature()) {
                    Observable obs;
                    // Without a face image, the typed username and the transaction's mobile are
                    // sent. With one, the ID-card name, face image and picture-controls version
                    // are sent instead, and the hidden username field is ignored.
                    if (TextUtils.isEmpty(transaction.faceImg)) {
                        obs = RpcClient.sdkService.natureActivate(transaction.natureIdcardNumber, usernameEdit.getValue(),
                                passwordEdit.getValue(), transaction.mobile);
                    } else {
                        obs = RpcClient.sdkService.natureActivateByFace(transaction.natureIdcardNumber, transaction.natureIdcardName,
                                passwordEdit.getValue(), DeviceIdProvider.getPictureControlsVersion(), transaction.faceImg);
                    }

                    // Both personal variants share the same transformer and success handling. Only
                    // onSuccess is overridden, so the other outcomes are handled by MsgObserver.
                    obs.compose(RpcClient.fragmentTransformer(NatureActivateFragment.this))
                            .subscribe(new MsgObserver() {
                                @Override
                                public void onSuccess(Object result) {
                                    Transaction transaction = NatureActivateFragment.this.transaction;
                                    // A login intent configured through UiConf takes priority;
                                    // only when it is null is a LoginActivity intent built from
                                    // the transaction's userType.
                                    Intent intent = UiConf.getLoginIntent();
                                    if (intent == null) {
                                        intent = LoginActivity.createIntent(getContext(),
                                                UserType.valueOf(transaction.userType));
                                    }
                                    String message = getString(R.string.tacsdk_nature_activate_succ);
                                    String nextText = getString(R.string.tacsdk_login_instant);
                                    // The result keeps the current title-bar title and passes the
                                    // same transaction on to the next fragment.
                                    ResultFragment resultFragment = ResultFragment.newInstance(true, titlebar.getTitle(),
                                            message, intent, nextText);
                                    resultFragment.setTransaction(transaction);
                                    pushFragment(resultFragment);
                                }
                            });
                } else {
                    // The corporate path sends the credit code, username and password. On success
                    // it shows the same activation success message and login button as the
                    // personal path.
                    RpcClient.sdkService.corpActivate(transaction.corpCreditCode, usernameEdit.getValue(),
                            passwordEdit.getValue())
                            .compose(RpcClient.fragmentTransformer(NatureActivateFragment.this))
                            .subscribe(new MsgObserver() {
                                @Override
                                public void onSuccess(Object result) {
                                    Transaction transaction = NatureActivateFragment.this.transaction;
                                    Intent intent = UiConf.getLoginIntent();
                                    if (intent == null) {
                                        intent = LoginActivity.createIntent(getContext(),
                                                UserType.valueOf(transaction.userType));
                                    }
                                    String message = getString(R.string.tacsdk_nature_activate_succ);
                                    String nextText = getString(R.string.tacsdk_login_instant);
                                    ResultFragment resultFragment = ResultFragment.newInstance(true, titlebar.getTitle(),
                                            message, intent, nextText);
                                    resultFragment.setTransaction(transaction);
                                    pushFragment(resultFragment);
                                }
                            });
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tacsdk_fragment_nature_activate, container, false);
    }
}
