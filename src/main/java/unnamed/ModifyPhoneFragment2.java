/*
 * Changes the mobile number of the logged-in account, for either a natural person or a
 * corporation, confirmed by an SMS code sent to the new number. The send button becomes active
 * once the typed mobile is valid and no countdown is running, and next becomes active once both
 * the mobile and the code are valid. Sending first asks the server whether the number is already
 * in use by an account and sends the code only if that check passes. Next calls the update
 * endpoint for the transaction's user type; on success, refreshUserInfo fetches that user's info
 * again, stores it, and pushes a success page that links to the profile center.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.CountDownTextView;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import io.reactivex.functions.Function;

public final class ModifyPhoneFragment2 extends BaseFragment implements
        View.OnClickListener {
    private InfoItemEdit mobileInput;
    private InfoItemEdit verifyCodeInput;
    private CountDownTextView sendCodeButton;
    private TextView modifyHint;
    private Button nextButton;

    final void updateButtonsEnabled() {
        // While a countdown is running, the send button is left as the countdown set it; otherwise
        // it follows the mobile's validity. Next needs both fields to be valid.
        if (!sendCodeButton.counting)
            sendCodeButton.setEnabled(mobileInput.isValid());
        nextButton.setEnabled(mobileInput.isValid() && verifyCodeInput.isValid());
    }

    // Reloads the user info after the mobile number was changed and shows the result page.
    final void refreshUserInfo() {
        // Listeners are notified first, then the info for the matching user type is fetched again.
        LoginManager.getInstance().notifyListeners();
        if (transaction.isNature()) {
            RpcClient.sdkService.natureGetInfo(
                    LoginPrefs.getToken().getTokenSNO()
            )
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object msg) {
                            NaturalUser user = (NaturalUser) msg;
                            // A natural user is saved both to LoginPrefs and to LoginManager.
                            LoginPrefs.saveNaturalUser(user);
                            LoginManager.getInstance().saveNaturalUser(user);

                            // A profile intent set in UiConf takes precedence over the SDK's own
                            // profile screen.
                            Intent intent = UiConf.getProfileIntent();
                            if (intent == null)
                                intent = ProfileActivity.createIntent(getContext());
                            String message = getString(R.string.tacsdk_modify_phone_succ);
                            String btn = getString(R.string.tacsdk_profile_center);
                            ResultFragment fragment = ResultFragment.newInstance(
                                    true, titlebar.getTitle(), message, intent, btn
                            );
                            fragment.setTransaction(ModifyPhoneFragment2.this.transaction);
                            pushFragment(fragment);
                        }
                    });
        } else {
            RpcClient.sdkService.corpGetInfo(LoginPrefs.getToken().getTokenSNO())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object msg) {
                            // A corporate user is saved to LoginPrefs only.
                            LoginPrefs.saveCorpUser((CorpUser) msg);

                            Intent intent = UiConf.getProfileIntent();
                            if (intent == null)
                                intent = ProfileActivity.createIntent(getContext());
                            String message = getString(R.string.tacsdk_modify_phone_succ);
                            String btn = getString(R.string.tacsdk_profile_center);
                            ResultFragment fragment = ResultFragment.newInstance(
                                    true, titlebar.getTitle(), message, intent, btn
                            );
                            fragment.setTransaction(ModifyPhoneFragment2.this.transaction);
                            pushFragment(fragment);
                        }
                    });
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        mobileInput = findView(R.id.tacsdk_mobile);
        verifyCodeInput = findView(R.id.tacsdk_verify_code);
        sendCodeButton = findView(R.id.tacsdk_send_verify_code);

        InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public final void onValueChanged() {
                // Runs on each edit so that both buttons track the inputs.
                updateButtonsEnabled();
            }
        };

        mobileInput.setOnValueChangedListener(listener);
        verifyCodeInput.setOnValueChangedListener(listener);

        sendCodeButton.setOnClickListener(ClickUtils.debounce(this));

        modifyHint = findView(R.id.tacsdk_modify_phone_hint);
        // The hint shows the mobile number carried on the transaction.
        modifyHint.setText(transaction.mobile);

        nextButton = findView(R.id.tacsdk_next);
        nextButton.setOnClickListener(ClickUtils.debounce(this));
        // Sets the starting state of both buttons before any edit.
        updateButtonsEnabled();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_next) {
            // The two user types use separate update endpoints but end in the same refreshUserInfo
            // call.
            if (transaction.isNature()) {
                RpcClient.sdkService.natureUpdateMobile(
                        LoginPrefs.getToken().getTokenSNO(),
                        mobileInput.getValue(),
                        verifyCodeInput.getValue()
                )
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public final void onSuccess(Object msg) {
                                refreshUserInfo();
                            }
                        });
            } else {
                RpcClient.sdkService.corpUpdateMobile(
                        LoginPrefs.getToken().getTokenSNO(),
                        mobileInput.getValue(),
                        verifyCodeInput.getValue()
                )
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public final void onSuccess(Object msg) {
                                refreshUserInfo();
                            }
                        });
            }
        } else if (id == R.id.tacsdk_send_verify_code) {
            // The typed number is first checked against existing accounts; the code is sent only
            // if that check's reply passes.
            RpcClient.sdkService.natureCheckAccountInexistence(mobileInput.getValue())
                    .flatMap(new Function() {
                        @Override
                        public final Object apply(Object msg) throws Exception {
                            ((Msg) msg).validate();
                            // The code goes to the newly typed number with the XGSJH code type.
                            return RpcClient.sdkService.sendMobileVerifyCode(
                                    mobileInput.getText().toString(),
                                    VerifyCodeType.XGSJH.type);
                        }
                    })
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object data) {
                            // The countdown starts only after both the check and the send succeed;
                            // while it runs, updateButtonsEnabled leaves the send button alone.
                            sendCodeButton.startCountDown();
                        }
                    });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_modify_phone, container, false);
    }
}
