/*
 * Runs the natural-person login screen, offering password, face, Hoofoo, ESSC, Alipay, Wechat and
 * four FIDO logins, and serves as the third-party bind screen when its transaction type is 15.
 * Each login builds a request stream through LoginPresenter or RpcClient and ends in an observer
 * from createLoginObserver, which also stamps the auth type on the shared transaction. On success
 * the login is recorded with LoginManager and the activity finishes; in bind mode the token is
 * first bound to the pending Wechat or Alipay session. Errors lead to real-name verification,
 * password recovery or the bind page.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;
import gov.valbenix.iam.third.wechat.WechatApi;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人端登录
 */
public final class NaturalLoginFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Package-visible so the bind observers can read the typed username they report for password
     * and face logins.
     */
    InfoItemEdit usernameEdit;
    private InfoItemEdit passwordEdit;
    private View           passButton;
    private View           faceLoginButton;
    private View           hoofooLoginButton;
    private View           esscLoginButton;
    private View           wechatLoginButton;
    private View           alipayLoginButton;
    private View           fingerprintLoginButton;
    private View           gestureLoginButton;
    private View           fidoFaceLoginButton;
    private View           fidoVoiceLoginButton;

    /**
     * Set in onCreate; initViews may call fidoLogin on it, and the helper classes reach it through
     * this field.
     */
    LoginPresenter loginPresenter;

    /**
     * Auth type from the creating transaction, read once in onCreate; in bind mode it decides
     * between Wechat and Alipay binding, and later setLoginMode calls do not change it.
     */
    private AuthType       loginType;
    /**
     * Current listener for the real-name replay transaction; an older one is disposed before a new
     * one is stored.
     */
    private Disposable     loginSubscription;

    /**
     * Host captured in onCreate; success paths finish it and toasts use it as context.
     */
    Activity       activity;

    public NaturalLoginFragment2() {
    }

    /**
     * Type 2 is not the bind type 15, so the full login layout and every button are used.
     */
    public static NaturalLoginFragment2 newInstance() {
        Transaction transaction = Transaction.create(UserType.NATURE, 2);
        NaturalLoginFragment2 fragment = new NaturalLoginFragment2();
        fragment.setTransaction(transaction);
        return fragment;
    }

    /**
     * Wires the clickable views and may start an automatic FIDO login; login buttons get the
     * debounced listener, the register and forget-password links the fragment itself.
     */
    @Override
    protected void initViews() {
        super.initViews();

        passButton = findView(R.id.tacsdk_login_btn_pass);
        passButton.setOnClickListener(ClickUtils.debounce(this));

        findView(R.id.tacsdk_register_btn).setOnClickListener(this);

        usernameEdit = findView(R.id.tacsdk_login_username);
        // Prefills the username with the last natural login name; an empty stored value leaves the
        // field untouched.
        String lastLogin = LoginPrefs.getString("last_login_natural", "");
        if (!TextUtils.isEmpty(lastLogin)) {
            usernameEdit.setText(lastLogin);
        }
        passwordEdit = findView(R.id.tacsdk_login_password);

        // One UsernameChangeListener instance serves both fields.
        UsernameChangeListener usernameChangeListener = new UsernameChangeListener(this);
        usernameEdit.setOnValueChangedListener(usernameChangeListener);
        passwordEdit.setOnValueChangedListener(usernameChangeListener);

        faceLoginButton = findView(R.id.tacsdk_login_with_face);
        faceLoginButton.setOnClickListener(ClickUtils.debounce(this));

        hoofooLoginButton = findView(R.id.tacsdk_login_with_hoofoo);
        hoofooLoginButton.setOnClickListener(ClickUtils.debounce(this));

        esscLoginButton = findView(R.id.tacsdk_essc_login);
        esscLoginButton.setOnClickListener(ClickUtils.debounce(this));

        // In bind mode these views are neither looked up nor wired, so their fields stay null.
        if (!isThirdBindMode()) {
            fingerprintLoginButton = findView(R.id.tacsdk_fp_login);
            fingerprintLoginButton.setOnClickListener(ClickUtils.debounce(this));

            gestureLoginButton = findView(R.id.tacsdk_gesture_login);
            gestureLoginButton.setOnClickListener(ClickUtils.debounce(this));

            fidoFaceLoginButton = findView(R.id.tacsdk_fido_face_login);
            fidoFaceLoginButton.setOnClickListener(ClickUtils.debounce(this));

            fidoVoiceLoginButton = findView(R.id.tacsdk_fido_voice_login);
            fidoVoiceLoginButton.setOnClickListener(ClickUtils.debounce(this));

            findView(R.id.tacsdk_login_forget_password).setOnClickListener(this);

            wechatLoginButton = findView(R.id.tacsdk_wechat_login);
            wechatLoginButton.setOnClickListener(ClickUtils.debounce(this));

            alipayLoginButton = findView(R.id.tacsdk_alipay_login);
            alipayLoginButton.setOnClickListener(ClickUtils.debounce(this));
        }

        // With no session and a last login that was not a corporation one, a stored fingerprint
        // key starts a FIDO login, else a gesture key does; with neither, nothing starts. This
        // check also runs in bind mode.
        if (!TacSdk.isLogin() && LoginPrefs.getLastLoginType() != UserType.CORPORATION) {
            if (!TextUtils.isEmpty(LoginPrefs.getString("fido_fp", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_fp", ""), "00", createLoginObserver(AuthType.FIDO_FP));
            } else if (!TextUtils.isEmpty(LoginPrefs.getString("fido_gesture", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_gesture", ""), "03", createLoginObserver(AuthType.FIDO_GESTURE));
            }
        }
    }

    /**
     * Fills activity, loginPresenter and loginType, which initViews and the click handlers use;
     * loginType reflects the loginMode set by whoever created the transaction, such as
     * gotoLoginAndBindPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FidoSupport.init(getActivity());
        activity = getActivity();
        loginPresenter = new LoginPresenter(this);
        loginType = AuthType.fromName(transaction.loginMode);
    }

    /**
     * Bind mode inflates the bind layout; initViews then skips the views that only the full login
     * path wires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(isThirdBindMode() ? R.layout.tacsdk_frg_bind_third_user: R.layout.tacsdk_frg_natural_login, container, false);
    }

    /**
     * Dispatches on the view id: register and forget-password push new pages, and most login
     * branches check a precondition first and show a toast when it fails.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tacsdk_register_btn) {
            // Registration is type 1; from bind mode it becomes type 16 and carries over this
            // session number and login mode.
            Transaction transaction = Transaction.create(UserType.NATURE, 1);
            BaseFragment fragment = new NatureRegisterFragment2();
            if (isThirdBindMode()) {
                transaction = Transaction.create(UserType.NATURE, 16);
                transaction.sessionNo = this.transaction.sessionNo;
                transaction.setLoginMode(AuthType.fromName(this.transaction.loginMode));
            }
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        } else if (v.getId() == R.id.tacsdk_login_forget_password) {
            BaseFragment forgetPasswordFragment = new ForgetPasswordFragment();
            Transaction transaction = Transaction.create(UserType.NATURE, 3);
            forgetPasswordFragment.setTransaction(transaction);
            pushFragment(forgetPasswordFragment);
        } else if (v.getId() == R.id.tacsdk_login_btn_pass) {
            // Username is checked before password, so a form failing both shows only the
            // missing-username toast.
            if (!usernameEdit.isValid()) {
                Toast.makeText(activity, R.string.tacsdk_login_pass_failed_no_username, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!passwordEdit.isValid()) {
                Toast.makeText(activity, R.string.tacsdk_login_pass_failed_no_pass, Toast.LENGTH_SHORT).show();
                return;
            }
            loginPresenter.passwordLogin(usernameEdit.getValue(), passwordEdit.getValue(), createLoginObserver(AuthType.PASSWORD));
        } else if (v.getId() == R.id.tacsdk_login_with_face) {
            startFaceLogin();
        } else if (v.getId() == R.id.tacsdk_login_with_hoofoo) {
            try {
                // Without any Hoofoo-bound user, only a toast shows and no dialog opens.
                if (!HoofooManager.getInstance().hasBoundUsers.get()) {
                    Toast.makeText(getContext(), R.string.tacsdk_hoofoo_login_no_bind_users, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> boundCertKeys = HoofooManager.getInstance().getBoundCertKeys();
                final List<String> accounts = new ArrayList<>();
                // Each bound certificate key is matched against every stored natural user; users
                // without a mobile are skipped, and a key matching two users adds both mobiles in
                // key order.
                for (String certKey : boundCertKeys) {
                    for (NaturalUser user : LoginPrefs.getNaturalUserSet()) {
                        if (certKey.equals(user.getAccount().getCertKey()) && !TextUtils.isEmpty(user.getAccount().getMobile())) {
                            accounts.add(user.getAccount().getMobile());
                        }
                    }
                }
                Dialogs.AlertDialog2.Builder builder = new Dialogs.AlertDialog2.Builder(getContext())
                        .setTitle(R.string.tacsdk_login_hoofoo);
                // Items are built from accounts in order, so a tapped row index maps straight back
                // to its mobile.
                CharSequence[] items = accounts.toArray(new String[0]);
                HoofooAccountClickListener listener = new HoofooAccountClickListener(this, accounts);
                // 单选列表，点击即用对应手机号登录
                ListView listView = new ListView(builder.dialog.getContext());
                listView.setAdapter(new ArrayAdapter<CharSequence>(builder.dialog.getContext(),
                        android.R.layout.select_dialog_singlechoice, android.R.id.text1, items));
                builder.setView(listView);
                listView.setSelection(-1);
                listView.setOnItemClickListener(new DialogItemClickListener(builder, listener));
                builder.dialog.show();
            } catch (Exception e) {
                // Any failure while building the picker ends with the same no-bound-users toast.
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.tacsdk_hoofoo_login_no_bind_users, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_essc_login) {
            // Only the signature is fetched here; EsscLoginObserver opens the ESSC pages and
            // EsscCallbackAdapter performs the login.
            RpcClient.sdkService.natureEsscGetSignature().compose(RpcClient.fragmentTransformer(this)).subscribe(new EsscLoginObserver(this));
        } else if (v.getId() == R.id.tacsdk_alipay_login) {
            // Needs the Alipay app installed; the chain fetches a signature, passes
            // ActivityLaunchStep and AlipayLogin, then the real-name and Hoofoo-bind filters, and
            // is kept in messageStream for a real-name replay.
            if (AppUtils.isAppInstalled(getContext(), "com.eg.android.AlipayGphone")) {
                LoginPresenter presenter = loginPresenter;
                FragmentActivity hostActivity = getActivity();
                MsgObserver observer = createLoginObserver(AuthType.ALIPAY);
                (observer.messageStream = RpcClient.sdkService.natureGetAlipaySignature()
                        .flatMap(new ActivityLaunchStep(presenter, hostActivity))
                        .flatMap(new AlipayLogin(presenter, observer))
                        .map(presenter.realNameFilter)
                        .flatMap(presenter.hoofooBindFilter)
                        .compose(RpcClient.fragmentTransformer(presenter.activityProvider))).subscribe(observer);
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_alipay_failed_no_alipay, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_wechat_login) {
            if (AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                // The subscription is opened before the auth request is sent, so the Wechat
                // response posted on EventBus is not missed. It takes that one response and is tied
                // to the activity lifecycle.
                EventBus.observe(SendAuth.Resp.class).take(1).compose(LifecycleTransformer.forActivity(getActivity()).transformer()).subscribe(new WechatAuthSuccessCallback(this), new WechatAuthErrorCallback(this));
                WechatApi.sendAuthRequest(getContext());
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_wechat_failed_no_wechat, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_fp_login) {
            // Each FIDO button needs its own stored key, which is sent to fidoLogin with a fixed
            // per-kind code; without the key, only a toast shows.
            if (!TextUtils.isEmpty(LoginPrefs.getString("fido_fp", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_fp", ""), "00", createLoginObserver(AuthType.FIDO_FP));
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_fp_failed_no_open, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_gesture_login) {
            if (!TextUtils.isEmpty(LoginPrefs.getString("fido_gesture", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_gesture", ""), "03", createLoginObserver(AuthType.FIDO_GESTURE));
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_gesture_failed_no_open, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_fido_face_login) {
            if (!TextUtils.isEmpty(LoginPrefs.getString("fido_face", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_face", ""), "02", createLoginObserver(AuthType.FIDO_FACE));
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_fido_face_failed_no_open, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tacsdk_fido_voice_login) {
            if (!TextUtils.isEmpty(LoginPrefs.getString("fido_voice", ""))) {
                loginPresenter.fidoLogin(LoginPrefs.getString("fido_voice", ""), "11", createLoginObserver(AuthType.FIDO_VOICE));
            } else {
                Toast.makeText(activity, R.string.tacsdk_login_fido_voice_failed_no_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the observer that completes any natural login; success and error handling use this
     * call's authType, while bind-mode binding is chosen by loginType.
     */
    MsgObserver createLoginObserver(final AuthType authType) {
        // This runs on every call, before anything subscribes, so the shared transaction's login
        // mode always matches the latest observer built.
        transaction.setLoginMode(authType);
        return new MsgObserver() {
            @Override
            public void onSuccess(final Object result) {
                LoginUser user = (LoginUser) result;
                // In bind mode the login token's serial number is bound to the pending session:
                // Wechat and Alipay loginTypes each send a bind request whose observer, on
                // success, records the login and finishes, and the normal finish below is skipped.
                if (isThirdBindMode()) {
                    String sessionNo = NaturalLoginFragment2.this.transaction.sessionNo;
                    if (loginType == AuthType.WECHAT) {
                        RpcClient.sdkService.natureBindWechat(user.getToken().getTokenSNO(), sessionNo)
                                .compose(RpcClient.fragmentTransformer(NaturalLoginFragment2.this))
                                .subscribe(new NaturalBindWechatObserver(NaturalLoginFragment2.this, user, authType));
                    } else if (loginType == AuthType.ALIPAY) {
                        RpcClient.sdkService.natureBindAlipay(user.getToken().getTokenSNO(), sessionNo)
                                .compose(RpcClient.fragmentTransformer(NaturalLoginFragment2.this))
                                .subscribe(new NaturalBindAlipayObserver(NaturalLoginFragment2.this, user, authType));
                    }
                    return;
                }
                if (TacSdk.isDebug()) {
                    new StringBuilder("onNaturalLogin:").append(user);
                }
                String username;
                // Password and face logins report the typed username; other logins report the last
                // natural login name stored in prefs, or empty.
                if (authType == AuthType.PASSWORD || authType == AuthType.FACE) {
                    username = usernameEdit.getValue();
                } else {
                    username = LoginPrefs.getString("last_login_natural", "");
                }
                LoginManager.getInstance().onNaturalLogin(authType, user, username);
                activity.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // RealException means the account needs level-3 real-name verification. The
                // observer subscribes before the real-name page is pushed, so the type-11
                // transaction it posts replays this login stream. An earlier such observer is
                // disposed first.
                if (throwable instanceof RealException) {
                    LoginUser partialUser = ((RealException) throwable).loginUser;
                    if (loginSubscription != null) loginSubscription.dispose();
                    loginSubscription = EventBus.observe(Transaction.class)
                            .compose(LifecycleTransformer.forActivity(getActivity()).transformer())
                            .filter(new TransactionTypeFilter(NaturalLoginFragment2.this))
                            .subscribe(new LoginTransactionSubscriber(NaturalLoginFragment2.this, messageStream, authType));

                    Transaction realmanTransaction = Transaction.create(UserType.NATURE, 11);
                    realmanTransaction.setTargetAutonymClass(AutonymClass.CLASS_3);
                    realmanTransaction.tokenSno = partialUser.getToken().getTokenSNO();
                    // The real-name page is prefilled with the partial user's token, name, ID
                    // number and validity dates; the cast requires that partial user to be a
                    // NaturalUser.
                    NaturalAccount tacsdkAccount = ((NaturalUser) partialUser.getUser()).getAccount();
                    realmanTransaction.natureIdcardName = tacsdkAccount.getName();
                    realmanTransaction.natureIdcardNumber = tacsdkAccount.getCert();
                    realmanTransaction.natureIdcardFromDate = tacsdkAccount.getCertFromDate();
                    realmanTransaction.natureIdcardToDate = tacsdkAccount.getCertToDate();
                    NatureRealManFragment natureRealManFragment = NatureRealManFragment.newInstance(realmanTransaction);
                    pushFragment(natureRealManFragment);
                } else if (throwable instanceof BusinessException) {
                    BaseFragment forgetPasswordFragment = new ForgetPasswordFragment();
                    Transaction transaction = Transaction.create(UserType.NATURE, 12);
                    forgetPasswordFragment.setTransaction(transaction);
                    pushFragment(forgetPasswordFragment);
                } else if (throwable instanceof LoginResult) {
                    // A LoginResult error reopens this screen in bind mode with this fragment's
                    // session number and the failing auth type.
                    final String sessionNo = transaction.sessionNo;
                    gotoLoginAndBindPage(authType, sessionNo);
                }
            }
        };
    }

    /**
     * Type 15 makes isThirdBindMode true on the new fragment, whose onCreate turns the loginMode
     * set here into loginType for choosing Wechat or Alipay binding.
     */
    private void gotoLoginAndBindPage(final AuthType loginMode, final String sessionNo) {
        new StringBuilder("gotoLoginAndBindPage ").append(loginMode).append(" ").append(sessionNo);
        Transaction transaction = Transaction.create(UserType.NATURE, 15);
        transaction.sessionNo = sessionNo;
        transaction.setLoginMode(loginMode);
        NaturalLoginFragment2 loginFragment = new NaturalLoginFragment2();
        loginFragment.setTransaction(transaction);
        pushFragment(loginFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 is the liveness capture, and its bytes are
        // sent together with the username.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 16) {
                byte[] bytes = SilentLivenessActivity.getFaceImage(data);
                // The username is read now, after the capture, and sent with the face image bytes
                // under the FACE auth type.
                loginPresenter.faceLogin(usernameEdit.getValue(), bytes, createLoginObserver(AuthType.FACE));
            }
        } else if (requestCode == 16) {
            // Any result other than OK for code 16 shows the face-verify failure toast; other
            // request codes are ignored.
            Toast.makeText(getContext(), R.string.tacsdk_face_verify_faield, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 申请摄像头权限，已授予时返回 true
     */
    private boolean requestCameraPermission() {
        // Before Android 6.0 permissions come with installation, so true returns; from 6.0 on, a
        // missing camera grant starts a request with code 16 and returns false, and
        // onRequestPermissionsResult resumes from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = null;
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest = new ArrayList<>();
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }
            if (permissionsToRequest != null) {
                String[] permissions = new String[permissionsToRequest.size()];
                permissionsToRequest.toArray(permissions);
                requestPermissions(permissions, 16);
                return false;
            }
        }
        return true;
    }

    /**
     * Face login needs a valid username; once the camera is granted, the liveness screen opens
     * under request code 16, which onActivityResult answers.
     */
    private void startFaceLogin() {
        if (usernameEdit.isValid()) {
            if (requestCameraPermission()) {
                startActivityForResult(new Intent(getContext(), SilentLivenessActivity.class), 16);
            }
        } else {
            Toast.makeText(activity, R.string.tacsdk_login_face_failed_no_username, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 15 is the transaction that gotoLoginAndBindPage creates; every bind-mode branch in this
     * class keys off this check.
     */
    private boolean isThirdBindMode() {
        boolean bindThirdUser = transaction.type == 15;
        return bindThirdUser;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 16) {
            // Android delivers empty arrays when the request is interrupted, which is reported
            // with the cancel toast.
            if (permissions.length > 0) {
                List<String> deniedPermissionNames = new ArrayList<>();
                // Collects the label of each denied permission; when none is collected,
                // startFaceLogin runs again.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        try {
                            PermissionInfo permissionInfo = getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                            String name = (String) permissionInfo.loadLabel(activity.getPackageManager());
                            deniedPermissionNames.add(name);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (deniedPermissionNames.isEmpty()) {
                    startFaceLogin();
                } else {
                    // The labels are appended in List form, bracketed and comma-separated.
                    String message = getString(R.string.tacsdk_permission_request_failed) + deniedPermissionNames.toString();
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 32) {
            // Without READ_PHONE_STATE the host activity finishes; with it, the telephony device
            // ID is saved, the value the ESSC login later reads through LoginPrefs.getDeviceId.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().finish();
            } else {
                String imei = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                LoginPrefs.saveDeviceId(imei);
            }
        }
    }
}
