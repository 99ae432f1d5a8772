/*
 * Runs a registration form for a natural person. onCreate reads a nationality list from the
 * bundled "country.list" asset and requests the certificate-type list, then sets the type to the
 * ID-card code "111". initViews binds the fields and sends each value change to
 * refreshSubmitState, which enables the send-code and register buttons only when every required
 * field is valid. The required set depends on isIdCardType: ID cards need validity dates, other
 * types need a nationality. onClick handles the send-code, protocol, register and both picker
 * clicks, and a successful natureEnroll pushes a ResultFragment that carries a ready-made login
 * transaction.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.CertType;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.widget.CountDownTextView;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class NatureRegisterFragment2 extends BaseFragment implements View.OnClickListener {
    InfoItemEdit idCardBeginEdit;
    InfoItemEdit idCardEndEdit;
    CountDownTextView sendCodeView;
    /**
     * 姓名
     */
    private InfoItemEdit natureNameEdit;
    /**
     * 证件类型选择
     */
    private InfoItemEdit certTypeEdit;
    /**
     * 证件类型
     */
    private List<CertType> certTypeList;
    /**
     * Created on the first showCertTypePopup call and reused after that. Its adapter keeps the
     * list it was given at creation.
     */
    private ListPopupWindow certTypePopup;
    /**
     * 有效期表单
     */
    private ValidityPeriodPanel periodPanel;
    /**
     * 证件号
     */
    InfoItemEdit idCardNumberEdit;
    private InfoItemEdit verifyCodeEdit;
    InfoItemEdit passwordEdit;
    InfoItemEdit passwordConfirmEdit;
    private Button registerButton;
    /**
     * 用户服务协议
     */
    private TextView protocolView;
    /**
     * 国籍
     */
    InfoItemEdit nationEdit;
    /**
     * 国籍列表
     */
    List<CertType> nationList;
    /**
     * Built on the first nationality click and reused for every later click.
     */
    ListPopupWindow nationPopup;
    /**
     * 手机
     */
    InfoItemEdit mobileEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied to the host activity's window, so it outlasts this fragment. ADJUST_RESIZE
        // shrinks the layout so focused fields stay above the keyboard, and STATE_VISIBLE asks for
        // the keyboard when the window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        nationList = new ArrayList();
        try {
            // Each asset line of the form "code-name" becomes a CertType with codeId before the
            // hyphen and codeName after it. Lines without a hyphen are skipped, and only the first
            // two hyphen-separated parts are used.
            InputStream input = getContext().getAssets().open("country.list");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("-")) {
                    String[] parts = line.split("-");
                    nationList.add(CertType.builder().codeId(parts[0]).codeName(parts[1]).build());
                }
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fetches the certificate types early so the picker can open at once. A non-null result
        // selects the ID card by display text and code "111", then refreshNumberHint shows the
        // validity panel.
        RpcClient.sdkService.natureGetIDTypeList()
                .compose(RpcClient.fragmentTransformer(this))
                .subscribe(new MsgObserver() {
                    @Override
                    public void onSuccess(Object obj) {
                        certTypeList = (List<CertType>) obj;
                        if (certTypeList != null) {
                            certTypeEdit.setText("身份证");
                            certTypeEdit.setTag("111");
                            refreshNumberHint();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_frg_nature_register, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The nationality field starts hidden because the default type is the ID card.
        // refreshNumberHint toggles it later.
        periodPanel = ValidityPeriodPanel.create(getView());
        certTypeEdit = findView(R.id.tacsdk_cert_type);
        nationEdit = findView(R.id.tacsdk_cert_nation);
        certTypeEdit.setOnClickListener(this);
        nationEdit.setOnClickListener(this);
        certTypeEdit.setVisibility(View.VISIBLE);
        nationEdit.setVisibility(View.GONE);
        natureNameEdit = findView(R.id.tacsdk_nature_name);
        idCardNumberEdit = findView(R.id.tacsdk_idcard_number);
        idCardBeginEdit = findView(R.id.tacsdk_idcard_date_begin);
        idCardEndEdit = findView(R.id.tacsdk_idcard_date_end);
        // Links the start and end date fields to each other. The end field is also told to show
        // its long-period option.
        idCardBeginEdit.setEndInfoItemEdit(idCardEndEdit);
        idCardEndEdit.setStartInfoItemEdit(idCardBeginEdit);
        idCardEndEdit.setLongPeroidVisibility(true);
        mobileEdit = findView(R.id.tacsdk_mobile);
        verifyCodeEdit = findView(R.id.tacsdk_verify_code);
        sendCodeView = findView(R.id.tacsdk_send_verify_code);
        // Send-code, protocol and register clicks go through ClickUtils.debounce. The type and
        // nationality pickers use the plain listener.
        sendCodeView.setOnClickListener(ClickUtils.debounce(this));
        passwordEdit = findView(R.id.tacsdk_password);
        passwordConfirmEdit = findView(R.id.tacsdk_password_confirm);
        protocolView = findView(R.id.tacsdk_register_protocol);
        protocolView.setOnClickListener(ClickUtils.debounce(this));
        registerButton = findView(R.id.tacsdk_register);
        registerButton.setOnClickListener(ClickUtils.debounce(this));

        // Shared by most fields, so any edit re-evaluates both button states.
        InfoItemEdit.OnValueChangedListener valueChangedListener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                refreshSubmitState();
            }
        };

        certTypeEdit.setOnValueChangedListener(valueChangedListener);
        nationEdit.setOnValueChangedListener(valueChangedListener);
        natureNameEdit.setOnValueChangedListener(valueChangedListener);
        // When the ID number field loses focus holding a valid value, the server checks that no
        // account exists for it. Success needs no action. An AccountExistsException shows a dialog
        // whose OK calls backToLogin, and any other error goes to MsgObserver's default onError.
        idCardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus && idCardNumberEdit.isValid()) {
                    RpcClient.sdkService.natureCheckAccountInexistence(idCardNumberEdit.getValue())
                            .compose(new ResponseTransformer())
                            .subscribe(new MsgObserver() {
                                @Override
                                public void onSuccess(Object obj) {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (throwable instanceof AccountExistsException) {
                                        new Dialogs.AlertDialog2.Builder(getContext())
                                                .setTitle(R.string.tacsdk_register)
                                                .setMessage(R.string.tacsdk_account_already_exist)
                                                .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        backToLogin();
                                                    }
                                                })
                                                .dialog
                                                .show();
                                    } else {
                                        super.onError(throwable);
                                    }
                                }
                            });
                }
            }
        });
        // Besides refreshing the buttons, a valid number under the ID-card type is passed to both
        // date fields through setIdcardCode.
        idCardNumberEdit.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                refreshSubmitState();
                if (idCardNumberEdit.isValid() && isIdCardType()) {
                    idCardBeginEdit.setIdcardCode(idCardNumberEdit.getValue());
                    idCardEndEdit.setIdcardCode(idCardNumberEdit.getValue());
                }
            }
        });
        idCardBeginEdit.setOnValueChangedListener(valueChangedListener);
        idCardEndEdit.setOnValueChangedListener(valueChangedListener);
        mobileEdit.setOnValueChangedListener(valueChangedListener);
        verifyCodeEdit.setOnValueChangedListener(valueChangedListener);
        passwordEdit.setOnValueChangedListener(valueChangedListener);
        passwordConfirmEdit.setOnValueChangedListener(valueChangedListener);

        // The confirm field turns the failure colour only when it loses focus while both passwords
        // are non-empty and different. For example, "abc" against "abd" turns red on blur.
        // Focusing it again, or making the two match, restores the normal colour.
        passwordConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!TextUtils.isEmpty(passwordEdit.getValue()) &&
                        !TextUtils.isEmpty(passwordConfirmEdit.getValue()) &&
                        !passwordConfirmEdit.getValue().equals(passwordEdit.getValue()) &&
                        !focus) {
                    passwordConfirmEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                } else {
                    passwordConfirmEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                }
            }
        });
        // Sets the initial button states from whatever the fields hold once they are bound.
        refreshSubmitState();
    }

    /**
     * Recomputes both button states from field validity. It is called from every value listener,
     * from initViews and from onResume.
     */
    void refreshSubmitState() {
        // While the countdown runs, the send-code button's enabled state is left alone. This stops
        // an edit to the mobile field from switching it mid-countdown.
        if (!sendCodeView.counting) {
            sendCodeView.setEnabled(mobileEdit.isValid());
        }
        // TextUtils.equals treats two null values as equal and otherwise compares the strings, so
        // the passwords must match exactly.
        boolean valid = mobileEdit.isValid() &&
                verifyCodeEdit.isValid() &&
                passwordEdit.isValid() &&
                passwordConfirmEdit.isValid() &&
                natureNameEdit.isValid() &&
                idCardNumberEdit.isValid() &&
                TextUtils.equals(passwordEdit.getValue(), passwordConfirmEdit.getValue());
        valid = valid && certTypeEdit.isValid();
        // Nationality is required only for non-ID types, and the two date fields only for the ID
        // type. This mirrors which fields refreshNumberHint shows.
        if (!isIdCardType()) {
            valid = valid && nationEdit.isValid();
        }
        if (isIdCardType()) {
            valid = valid && idCardBeginEdit.isValid();
            valid = valid && idCardEndEdit.isValid();
        }

        registerButton.setEnabled(valid);
    }

    private void refreshNumberHint() {
        // The hint is the selected type's display text plus "号码", falling back to "身份证" while the
        // type field is not valid. The default type gives "身份证号码".
        String certTypeCodeName = certTypeEdit.isValid() ? String.valueOf(certTypeEdit.getText()) : "身份证";
        String hint = certTypeCodeName + "号码";
        idCardNumberEdit.setHint(hint);
        // Shows the validity panel and hides nationality for the ID-card type, and does the
        // reverse for any other type. It runs after each type selection and on resume.
        if (isIdCardType()) {
            periodPanel.show();
            nationEdit.setVisibility(View.GONE);
        } else {
            periodPanel.hide();
            nationEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when "111" ends with the type field's value. This includes the code "111" that
     * onCreate sets as the default.
     */
    boolean isIdCardType() {
        String idCardType = ("111");
        return idCardType.endsWith(certTypeEdit.getValue());

    }

    @Override
    public void onClick(final View view) {
        // Dispatches on the clicked view's id. Each branch returns, so only one action runs per
        // click.
        int id = view.getId();
        if (id == R.id.tacsdk_send_verify_code) {
            // Chains two calls. First it checks that no account exists for the mobile number.
            // msg.validate() inside flatMap makes a failed check end the chain with an error, so
            // no code is sent. Otherwise it requests a verify code of type ZCYW, and success
            // starts the countdown.
            RpcClient.sdkService.natureCheckAccountInexistence(mobileEdit.getValue())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object obj) throws Exception {
                            Msg msg = (Msg) obj;
                            msg.validate();
                            return RpcClient.sdkService.sendMobileVerifyCode(
                                    mobileEdit.getValue(),
                                    VerifyCodeType.ZCYW.type);
                        }
                    })
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public void onSuccess(Object obj) {
                            sendCodeView.startCountDown();
                        }
                    });
            return;
        }
        if (id == R.id.tacsdk_register_protocol) {
            // Opens the bundled protocol HTML page from the app's assets in a web view fragment.
            pushFragment(WebViewFragment.newInstance(
                    getString(R.string.tacsdk_enroll_agreement_title),
                    "file:///android_asset/naturalPersonProtocol.html"));
            return;
        }
        if (id == R.id.tacsdk_register) {
            // Session ids are filled only for transaction type 16, chosen by loginMode: WeChat
            // gives wxSessionId and Alipay gives aliSessionId. In every other case both stay null.
            String wxSessionId = null;
            String aliSessionId = null;
            if (transaction.type == 16) {
                AuthType authType = AuthType.fromName(transaction.loginMode);
                if (authType == AuthType.WECHAT) {
                    wxSessionId = transaction.sessionNo;
                } else if (authType == AuthType.ALIPAY) {
                    aliSessionId = transaction.sessionNo;
                }
            }
            boolean isIdCardType = isIdCardType();
            // Registration always requests the CLASS_3 level, whichever type is chosen.
            String loginLevel = AutonymClass.CLASS_3.getLevel();
            if (isIdCardType) {
                // ID-card argument layout: the type is fixed to "111", nationality is an empty
                // string, and the validity dates come from the two date fields.
                RpcClient.sdkService.natureEnroll(
                        loginLevel,
                        mobileEdit.getValue(),
                        verifyCodeEdit.getValue(),
                        "111",
                        "", // 国籍
                        idCardNumberEdit.getValue(),
                        natureNameEdit.getValue(),
                        idCardBeginEdit.getValue(),
                        idCardEndEdit.getValue(),
                        String.format("zwfw_%s", mobileEdit.getValue()),
                        passwordEdit.getValue(),
                        aliSessionId, wxSessionId)
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                // On success, builds a new transaction of type 17 holding the
                                // mobile number and password as login credentials, and hands it to
                                // the result page.
                                Transaction transaction = Transaction.create(UserType.NATURE, 17);
                                transaction.loginNumber = mobileEdit.getValue();
                                transaction.password = passwordEdit.getValue();
                                // Prefers the login intent from UiConf. When that is null, it
                                // falls back to LoginActivity for the user type of this fragment's
                                // own transaction, reached through NatureRegisterFragment2.this
                                // because the local variable shadows the field.
                                Intent intent = UiConf.getLoginIntent();
                                if (intent == null) {
                                    intent = LoginActivity.createIntent(
                                            getContext(),
                                            UserType.valueOf(NatureRegisterFragment2.this.transaction.userType));
                                }
                                ResultFragment resultFragment = ResultFragment.newInstance(
                                        true,
                                        titlebar.getTitle(),
                                        getString(R.string.tacsdk_enroll_succ),
                                        intent, getString(R.string.tacsdk_login_instant));
                                resultFragment.setTransaction(transaction);
                                pushFragment(resultFragment);
                            }
                        });
            } else {
                // Other-type argument layout: the selected type code and nationality are sent, and
                // both validity dates are empty strings.
                RpcClient.sdkService.natureEnroll(
                        loginLevel,
                        mobileEdit.getValue(),
                        verifyCodeEdit.getValue(),
                        certTypeEdit.getValue(),
                        nationEdit.getValue(), // 国籍
                        idCardNumberEdit.getValue(),
                        natureNameEdit.getValue(),
                        "",
                        "",
                        String.format("zwfw_%s", mobileEdit.getValue()),
                        passwordEdit.getValue(),
                        aliSessionId, wxSessionId)
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                Transaction transaction = Transaction.create(UserType.NATURE, 17);
                                transaction.loginNumber = mobileEdit.getValue();
                                transaction.password = passwordEdit.getValue();
                                Intent intent = UiConf.getLoginIntent();
                                if (intent == null) {
                                    intent = LoginActivity.createIntent(
                                            getContext(),
                                            UserType.valueOf(NatureRegisterFragment2.this.transaction.userType));
                                }
                                ResultFragment resultFragment = ResultFragment.newInstance(
                                        true, titlebar.getTitle(),
                                        getString(R.string.tacsdk_enroll_succ),
                                        intent, getString(R.string.tacsdk_login_instant));
                                resultFragment.setTransaction(transaction);
                                pushFragment(resultFragment);
                            }
                        });
            }
            return;
        }
        // Fetches the type list on demand if the onCreate request has not stored one, then opens
        // the picker. A null response opens nothing.
        if (id == R.id.tacsdk_cert_type) {
            if (certTypeList == null) {
                RpcClient.sdkService.natureGetIDTypeList()
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                List<CertType> data = (List<CertType>) obj;
                                if (data != null) {
                                    certTypeList = data;
                                    showCertTypePopup();
                                }
                            }
                        });
            } else {
                showCertTypePopup();
            }
            return;
        }

        if (id == R.id.tacsdk_cert_nation) {
            // Popup width is the field width minus its total left and right padding, and the
            // offset is half the removed width. For example, width 600 with paddings 40 and 20
            // gives a popup of 540 and an offset of 30.
            if (nationPopup == null) {
                nationPopup = new ListPopupWindow(getContext());
                int popupWidth = (nationEdit.getWidth()
                        - nationEdit.getTotalPaddingLeft()
                        - nationEdit.getTotalPaddingRight());
                int horizontalOffset = (nationEdit.getWidth() - popupWidth) / 2;
                nationPopup.setWidth(popupWidth);
                nationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                nationPopup.setModal(true);
                nationPopup.setHorizontalOffset(horizontalOffset);
                nationPopup.setAdapter(new CertTypeAdapter(nationList));
                // INPUT_METHOD_NOT_NEEDED lets the list sit over the soft keyboard instead of
                // being pushed by it.
                nationPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                // setDropDownGravity exists on ListPopupWindow only from KitKat (API 19), so older
                // devices keep the default gravity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    nationPopup.setDropDownGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                nationPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The display name goes into the field's text and the code into its tag,
                        // and the same field's value is sent as nationality on enrollment.
                        CertType certType = nationList.get(position);
                        nationEdit.setText(certType.getCodeName());
                        nationEdit.setTag(certType.getCodeId());
                        nationPopup.dismiss();
                    }
                });
            }
            // The anchor and prompt position are set again before every show, so the reused popup
            // stays attached to the field.
            nationPopup.setAnchorView(nationEdit);
            nationPopup.setPromptPosition(nationPopup.POSITION_PROMPT_BELOW);
            nationPopup.show();
        }
    }

    /**
     * Builds the type picker the same way as the nationality picker. The difference is that a
     * selection also calls refreshNumberHint, which switches the form between its ID-card and
     * other-type layouts.
     */
    private void showCertTypePopup() {
        if (certTypePopup == null) {
            certTypePopup = new ListPopupWindow(getContext());
            int popupWidth = (certTypeEdit.getWidth()
                    - certTypeEdit.getTotalPaddingLeft()
                    - certTypeEdit.getTotalPaddingRight());
            // The offset is half of the padding removed from the width. Equal left and right
            // padding centres the list under the field's text area.
            int horizontalOffset = (certTypeEdit.getWidth() - popupWidth) / 2;
            certTypePopup.setWidth(popupWidth);
            certTypePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            certTypePopup.setModal(true);
            certTypePopup.setHorizontalOffset(horizontalOffset);
            certTypePopup.setAdapter(new CertTypeAdapter(certTypeList));
            certTypePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                certTypePopup.setDropDownGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            certTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CertType certType = certTypeList.get(position);
                    certTypeEdit.setText(certType.getCodeName());
                    certTypeEdit.setTag(certType.getCodeId());
                    // Refreshing before dismissing updates the hint, the panel and nationality
                    // visibility as soon as the type changes.
                    refreshNumberHint();
                    certTypePopup.dismiss();
                }
            });
        }
        certTypePopup.setAnchorView(certTypeEdit);
        certTypePopup.setPromptPosition(certTypePopup.POSITION_PROMPT_BELOW);
        certTypePopup.show();
    }

    /**
     * The ID number is already registered: goes back to the login screen this form was pushed from.
     */
    final void backToLogin() {
        // Pops the top entry off the fragment back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the buttons and the type-dependent layout when the fragment comes back, for
        // example from the protocol page.
        refreshSubmitState();
        refreshNumberHint();
    }

    /**
     * Lists CertType entries for both pickers. Each row shows codeName and carries the CertType as
     * its tag, and the row position serves as the item id.
     */
    final class CertTypeAdapter extends BaseAdapter {
        List<CertType> certTypes;

        public CertTypeAdapter(List<CertType> certTypes) {
            this.certTypes = certTypes;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the popup shows no rows instead of failing.
            return certTypes != null ? certTypes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return certTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one and inflates a new one otherwise.
            // This relies on the item layout's root being a TextView.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) getLayoutInflater().inflate(R.layout.tacsdk_corp_type_item, parent, false);
            }
            CertType item = (CertType) getItem(position);
            view.setText(item.getCodeName());
            view.setTag(item);
            return view;
        }
    }
}
