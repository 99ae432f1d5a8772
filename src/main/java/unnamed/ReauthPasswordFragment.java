/*
 * Confirms the current user again by password. initViews shows the login number from the shared
 * transaction, and each password edit re-checks whether the reauth button is enabled. A click
 * sends the transaction's token serial and the typed password to natureReauthPassword. On success
 * the host activity finishes with RESULT_OK, so whoever started it receives the result.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

public final class ReauthPasswordFragment extends BaseFragment implements View.OnClickListener {
    private InfoItemEdit usernameEdit;
    private InfoItemEdit passwordEdit;
    private Button reauthButton;

    public static ReauthPasswordFragment newInstance() {
        return new ReauthPasswordFragment();
    }

    /**
     * Only the password's own validity gates the button; the username is not checked.
     */
    final void updateReauthButton() {
        reauthButton.setEnabled(passwordEdit.isValid());
    }

    @Override protected void initViews() {
        super.initViews();
        usernameEdit = findView(R.id.tacsdk_username);
        usernameEdit.setText(transaction.loginNumber);
        passwordEdit = findView(R.id.tacsdk_password);
        reauthButton = findView(R.id.tacsdk_reauth);
        passwordEdit.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateReauthButton();
            }
        });
        reauthButton.setOnClickListener(ClickUtils.debounce(this));
        // Called once here so the button's state matches the field before any edit.
        updateReauthButton();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_reauth) {
            RpcClient.sdkService.natureReauthPassword(transaction.tokenSno,passwordEdit.getValue()).compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override public void onSuccess(Object obj) {
                            Activity activity = getActivity();
                            // The response can arrive after the fragment has lost its activity, so
                            // the result is set only while one is still attached.
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                Log.w("ReauthPasswordFrg", "activity already finished");
                            }
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_reauth_password, container, false);
    }
}
