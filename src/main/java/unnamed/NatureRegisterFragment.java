/*
 * Registration form for a natural-person account. initViews wires the fields: a valid ID number is
 * copied to both date fields and checked remotely, and an existing account opens a dialog whose OK
 * pops the back stack. Tapping register runs check(), which stops at the first bad field, and then
 * sends the enroll request. On success it pushes a ResultFragment that carries a new Transaction
 * with the entered mobile and password plus a login intent. The agreement link opens a bundled
 * HTML page in a WebViewFragment.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

public final class NatureRegisterFragment extends BaseFragment implements View.OnClickListener {

    InfoItemEdit mobileItem;
    InfoItemEdit passwordItem;
    InfoItemEdit passwordConfirmItem;
    InfoItemEdit idCardStartItem;
    InfoItemEdit idCardEndItem;
    InfoItemEdit idCardNumberItem;
    private InfoItemEdit nameItem;
    private TextView protocolText;
    private Button registerButton;
    /**
     * Built from the fragment's root view in initViews and shown at once.
     */
    private ValidityPeriodPanel periodPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard and asks for it to be visible when the form
        // opens. This needs the fragment to be attached, since getActivity() is dereferenced.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.samr_frg_nature_register, container, false);
    }

    @Override
    public void initViews() {
        super.initViews();
        periodPanel = ValidityPeriodPanel.create(getView());
        periodPanel.show();
        nameItem = findView(R.id.tacsdk_nature_name);
        idCardNumberItem = findView(R.id.tacsdk_idcard_number);
        // This validator decides isValid(), which gates both the remote existence check below and
        // the ID step in check().
        idCardNumberItem.setValidator(InputValidator.NatureId);
        idCardStartItem = findView(R.id.tacsdk_idcard_date_begin);
        idCardEndItem = findView(R.id.tacsdk_idcard_date_end);
        // The start and end date items are linked both ways here, each holding a reference to the
        // other.
        idCardStartItem.setEndInfoItemEdit(idCardEndItem);
        idCardEndItem.setStartInfoItemEdit(idCardStartItem);
        idCardEndItem.setLongPeroidVisibility(true);
        mobileItem = findView(R.id.tacsdk_mobile);
        passwordItem = findView(R.id.tacsdk_password);
        passwordConfirmItem = findView(R.id.tacsdk_password_confirm);

        protocolText = findView(R.id.tacsdk_register_protocol);
        // Both clickable views share this fragment as their handler, wrapped by
        // ClickUtils.debounce.
        protocolText.setOnClickListener(ClickUtils.debounce(this));
        registerButton = findView(R.id.tacsdk_register);
        registerButton.setOnClickListener(ClickUtils.debounce(this));

        idCardNumberItem.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                // Nothing is sent for an invalid or partial number. Each change that leaves a
                // valid number pushes it into both date items and fires a fresh existence request,
                // so repeated edits can send several requests.
                if (idCardNumberItem.isValid()) {
                    idCardStartItem.setIdcardCode(idCardNumberItem.getValue());
                    idCardEndItem.setIdcardCode(idCardNumberItem.getValue());
                    RpcClient.sdkService.natureCheckAccountInexistence(idCardNumberItem.getValue())
                            .compose(new ResponseTransformer())
                            .subscribe(new MsgObserver() {
                                @Override
                                public void onSuccess(Object o) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An existing account raises a dialog, and every other error
                                    // goes to the default MsgObserver handling.
                                    if (e instanceof AccountExistsException) {
                                        showAccountExistsDialog(NatureRegisterFragment.this);
                                    } else {
                                        super.onError(e);
                                    }
                                }
                            });
                }
            }
        });

        passwordConfirmItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The confirm field turns the failed colour only when both fields are filled, they
                // differ and the confirm field is losing focus. For example, "abc" vs "abd" on
                // blur gives the failed colour. Regaining focus, or either field being empty,
                // resets it to normal.
                if (!TextUtils.isEmpty(passwordItem.getValue()) && !TextUtils.isEmpty(passwordConfirmItem.getValue())
                        && !passwordConfirmItem.getValue().equals(passwordItem.getValue())
                        && !hasFocus) {
                    passwordConfirmItem.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                } else {
                    passwordConfirmItem.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                }
            }
        });
    }

    /**
     * Static and given the fragment explicitly, because it is called from the anonymous observer
     * through NatureRegisterFragment.this. The builder's dialog field is what gets shown.
     */
    static void showAccountExistsDialog(final NatureRegisterFragment fragment) {
        new Dialogs.AlertDialog2.Builder(fragment.getContext())
                .setTitle(R.string.tacsdk_register)
                .setMessage(R.string.tacsdk_account_already_exist)
                .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.onAccountExistsConfirmed();
                    }
                }).dialog
                .show();
    }

    /**
     * The account already exists: goes back to the login screen this form was pushed from.
     */
    final void onAccountExistsConfirmed() {
        // popBackStack removes only the topmost entry and is carried out asynchronously by the
        // fragment manager.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_register_protocol) {
            // Both views share one click handler, so the branch is picked by view id. The
            // agreement is loaded from the app's assets, not the network.
            pushFragment(WebViewFragment.newInstance(getString(R.string.tacsdk_enroll_agreement_title), "file:///android_asset/agreement.html"));
        } else if (id == R.id.tacsdk_register) {
            // No request is sent unless every field passes. check() has already shown a toast for
            // the first failure.
            if (check()) {
                //登录模式
                String alipayCode = null;
                // Both codes stay null unless transaction.type is 16. Then the parsed loginMode
                // decides which one receives sessionNo, and any mode other than WECHAT or ALIPAY
                // leaves both null.
                String wechatCode = null;
                if (transaction.type == 16) {
                    if (AuthType.fromName(transaction.loginMode) == AuthType.WECHAT) {
                        wechatCode = transaction.sessionNo;
                    } else if (AuthType.fromName(transaction.loginMode) == AuthType.ALIPAY) {
                        alipayCode = transaction.sessionNo;
                    }
                }
                // Arguments are positional, so their order must match the service method. The
                // formatted value is built from the mobile number: mobile "12345" gives
                // "zwfw_12345".
                RpcClient.sdkService.natureEnrollWithoutVerifyCode(
                        mobileItem.getValue(),
                        idCardNumberItem.getValue(),
                        nameItem.getValue(),
                        idCardStartItem.getValue(),
                        idCardEndItem.getValue(),
                        String.format("zwfw_%s", mobileItem.getValue()),
                        passwordItem.getValue(),
                        "111",
                       "",
                        alipayCode,
                        wechatCode
                ).compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public void onSuccess(Object o) {
                                // A new Transaction, separate from this fragment's own, carries
                                // the just-registered mobile and password. It is attached to the
                                // result screen below.
                                Transaction tx = Transaction.create(UserType.NATURE, 17);
                                tx.loginNumber = mobileItem.getValue();
                                tx.password = passwordItem.getValue();

                                Intent intent = UiConf.getLoginIntent();
                                // A login intent from UiConf takes precedence. Only when it is
                                // null is a LoginActivity intent built from the current
                                // transaction's user type.
                                if (intent == null) {
                                    intent = LoginActivity.createIntent(getContext(), UserType.valueOf(NatureRegisterFragment.this.transaction.userType));
                                }
                                String message = getString(R.string.tacsdk_enroll_succ);
                                String actionBtn = getString(R.string.tacsdk_login_instant);
                                // The result page is flagged as success and reuses this screen's
                                // title bar text, with the login intent behind its action button.
                                ResultFragment frg = ResultFragment.newInstance(true, titlebar.getTitle(), message, intent, actionBtn);
                                frg.setTransaction(tx);
                                pushFragment(frg);
                            }

                        });
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
     * false. For example, a filled name with an empty ID number toasts "请输入身份证号" and never
     * inspects the mobile or password fields. Each emptiness check precedes its validity check, so
     * a blank field gets the "please enter" message rather than "invalid". TextUtils.equals
     * compares the passwords without failing on null.
     */
    private boolean check() {
        boolean ret = false;
        if (TextUtils.isEmpty(nameItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请输入姓名");
        } else if (TextUtils.isEmpty(idCardNumberItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请输入身份证号");
        } else if (!idCardNumberItem.isValid()) {
            ToastUtil.showToast(getActivity(), "身份证号不合法");
        } else if (TextUtils.isEmpty(idCardStartItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请选择证件有效开始日期");
        } else if (TextUtils.isEmpty(idCardEndItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请选择证件有效结束日期");
        } else if (TextUtils.isEmpty(mobileItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请输入手机号");
        } else if (!mobileItem.isValid()) {
            ToastUtil.showToast(getActivity(), "手机号不合法");
        } else if (TextUtils.isEmpty(passwordItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请输入密码");
        } else if (!passwordItem.isValid()) {
            ToastUtil.showToast(getActivity(), "密码不合法");
        } else if (TextUtils.isEmpty(passwordConfirmItem.getValue())) {
            ToastUtil.showToast(getActivity(), "请输入确认密码");
        } else if (!TextUtils.equals(passwordItem.getValue(), passwordConfirmItem.getValue())) {
            ToastUtil.showToast(getActivity(), "两次输入密码不一致");
        } else {
            ret = true;
        }

        return ret;
    }

}
