/*
 * Changes the login number of a natural-person account, confirmed by an SMS code. The user types a
 * new login number and a verify code, and the next button is enabled only while both inputs report
 * valid. The send button asks the server to text a code to the mobile number held in the stored
 * user profile. Next submits the change, notifies login listeners, fetches the user info again,
 * stores it, and pushes a success page that links to the profile center.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.widget.CountDownTextView;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;

import android.content.Intent;

public final class ModifyLoginNoFragment extends BaseFragment implements
        View.OnClickListener {
    private InfoItemEdit loginNoInput;
    private InfoItemEdit verifyCodeInput;
    private CountDownTextView sendCodeButton;
    private TextView modifyHint;
    private Button nextButton;

    /**
     * Called on every input change and once at setup, so the button follows the validity of both
     * fields.
     */
    final void updateNextEnabled() {
        nextButton.setEnabled(loginNoInput.isValid() && verifyCodeInput.isValid());
    }

    @Override
    protected final void initViews() {
        super.initViews();

        loginNoInput = findView(R.id.tacsdk_loginno);
        verifyCodeInput = findView(R.id.tacsdk_verify_code);
        sendCodeButton = findView(R.id.tacsdk_send_verify_code);

        // One listener serves both inputs, since either one changing can flip the button.
        InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public final void onValueChanged() {
                updateNextEnabled();
            }
        };

        loginNoInput.setOnValueChangedListener(listener);
        verifyCodeInput.setOnValueChangedListener(listener);

        // Both buttons share this fragment's onClick, which tells them apart by view id; the
        // debounce wrapper guards against repeated taps.
        sendCodeButton.setOnClickListener(ClickUtils.debounce(this));

        modifyHint = findView(R.id.tacsdk_modify_phone_hint);
        // The hint shows the mobile number carried on the transaction.
        modifyHint.setText(transaction.mobile);

        nextButton = findView(R.id.tacsdk_next);
        nextButton.setOnClickListener(ClickUtils.debounce(this));
        // Sets the starting state from the inputs' current validity before any change events
        // arrive.
        updateNextEnabled();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_next) {
            // Only natural-person transactions send the update; for any other type, next does
            // nothing.
            if (transaction.isNature()) {
                RpcClient.sdkService.natureUpdateLoginNo(
                                LoginPrefs.getToken().getTokenSNO(),
                                loginNoInput.getValue(),
                                verifyCodeInput.getValue()
                            )
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public final void onSuccess(Object msg) {
                                // Listeners are told of the change before the profile is fetched
                                // again.
                                LoginManager.getInstance().notifyListeners();
                                if (ModifyLoginNoFragment.this.transaction.isNature()) {
                                    // The info is fetched again so that the stored user reflects
                                    // the new login number.
                                    RpcClient.sdkService.natureGetInfo(LoginPrefs.getToken().getTokenSNO())
                                            .compose(RpcClient.fragmentTransformer(ModifyLoginNoFragment.this))
                                            .subscribe(new MsgObserver() {
                                                @Override
                                                public final void onSuccess(Object msg) {
                                                    NaturalUser user = (NaturalUser) msg;
                                                    LoginPrefs.saveNaturalUser(user);

                                                    // A profile intent set in UiConf takes precedence;
                                                    // otherwise the SDK's own profile screen is used.
                                                    Intent intent = UiConf.getProfileIntent();
                                                    if (intent == null)
                                                        intent = ProfileActivity.createIntent(getContext());
                                                    String message = getString(R.string.tacsdk_modify_loginno_succ);
                                                    String btn = getString(R.string.tacsdk_profile_center);
                                                    // The success page keeps the current title and a
                                                    // button that opens the profile intent.
                                                    ResultFragment fragment = ResultFragment.newInstance(
                                                            true, titlebar.getTitle(), message, intent, btn
                                                    );
                                                    fragment.setTransaction(ModifyLoginNoFragment.this.transaction);
                                                    pushFragment(fragment);
                                                }
                                            });
                                }
                            }
                        });
            }
        } else if (id == R.id.tacsdk_send_verify_code) {
            // The code goes to the mobile number of the stored natural user, not to anything typed
            // here, and is requested with the GXZH code type.
            RpcClient.sdkService.sendMobileVerifyCode(
                            LoginPrefs.getNaturalUser().getAccount().getMobile(),
                            VerifyCodeType.GXZH.type
                    )
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object data) {
                            // The countdown starts only after the server accepts the send request.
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
        return inflater.inflate(R.layout.tacsdk_frg_modify_loginno, container, false);
    }
}
