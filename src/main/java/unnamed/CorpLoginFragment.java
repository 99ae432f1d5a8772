/*
 * Drives the corporate login screen. newInstance attaches a corporation transaction, initViews
 * wires the buttons and fills in the last saved corporate login name, and onClick sends each click
 * to registration, password reset, a nature or password login, or the mini-program login. All
 * three login paths (nature, password, and the EBL flow through EblQrSubscriber and
 * EblLoginConsumer) report to an observer from createLoginCallback. That observer records the
 * login with LoginManager and finishes the activity, or pushes a ForgetPasswordFragment on a
 * BusinessException. onCreate must run before any click, since it sets hostActivity and
 * loginPresenter.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

public final class CorpLoginFragment extends BaseFragment implements View.OnClickListener {
     private InfoItemEdit usernameEdit;
     private InfoItemEdit passwordEdit;
     private View loginButton;
     private View faceLoginButton;
     private CheckBox natureCheckBox;
     /**
      * Captured in onCreate and used as the context for every toast in onClick.
      */
     private Activity hostActivity;
     /**
      * Package-private and read by EblLoginConsumer as well as onClick; created in onCreate.
      */
     LoginPresenter loginPresenter;


     public static CorpLoginFragment newInstance() {
          // initViews later reads transaction.type to decide whether the nature checkbox and
          // forgot-password link get wired.
          Transaction transaction = Transaction.create(UserType.CORPORATION, 2); 
          CorpLoginFragment fragment = new CorpLoginFragment();
          fragment.setTransaction(transaction);
          return fragment;
     }


     @Override
     protected void initViews() {
          super.initViews();
          loginButton = findView(R.id.tacsdk_login_btn_pass);
          // Login and face login go through ClickUtils.debounce, while register and
          // forgot-password take this listener directly.
          loginButton.setOnClickListener(ClickUtils.debounce(this));
          findView(R.id.tacsdk_register_btn).setOnClickListener(this);
          usernameEdit = findView(R.id.tacsdk_login_username);
          // The stored value under last_login_corp fills the username; an empty stored value
          // leaves the field untouched.
          String loginName = LoginPrefs.getString("last_login_corp", "");
          if(!TextUtils.isEmpty(loginName)) {
               usernameEdit.setText(loginName);
          }
          passwordEdit = findView(R.id.tacsdk_login_password);
          // One listener instance serves both fields.
          ValueChangedListener valueListener = new ValueChangedListener(this);
          usernameEdit.setOnValueChangedListener(valueListener);
          passwordEdit.setOnValueChangedListener(valueListener);
          faceLoginButton = findView(R.id.tacsdk_login_with_face);
          faceLoginButton.setOnClickListener(ClickUtils.debounce(this));
          // A type of 15 gives flag 1 and skips looking up the nature checkbox and wiring the
          // forgot-password link.
          int flag = (transaction.type == 15)?1:0;
          if(flag == 0) {
               natureCheckBox = findView(R.id.tacsdk_corp_login_nature);
               findView(R.id.tacsdk_login_forget_password).setOnClickListener(this);
          }
     }

     @Override
     public void onClick(View view) {
          // Each branch matches one view id wired in initViews; any other id does nothing.
          int viewId = view.getId();
          if(viewId == R.id.tacsdk_register_btn) {
               Transaction registerTransaction = Transaction.create(UserType.CORPORATION, 1);
               BaseFragment registerFragment =new CorpRegisterFragment();
               registerFragment.setTransaction((registerTransaction));
               pushFragment(registerFragment);
          }
          else if(viewId == R.id.tacsdk_login_forget_password) {
               BaseFragment forgetFragment = new ForgetPasswordFragment();
               forgetFragment.setTransaction(Transaction.create(UserType.CORPORATION, 3));
               pushFragment(forgetFragment);
          }
          else if(viewId == R.id.tacsdk_login_btn_pass) {
               // Checks run in the order username, password, checkbox, so only the first empty
               // field shows a toast and no request is sent.
               if(!usernameEdit.isValid()) {
                    Toast.makeText(hostActivity, R.string.tacsdk_corp_login_pass_failed_no_username, Toast.LENGTH_SHORT).show();
               }
               else if(!passwordEdit.isValid()) {
                    Toast.makeText(hostActivity, R.string.tacsdk_login_pass_failed_no_pass, Toast.LENGTH_SHORT).show();
               }
               else if(natureCheckBox.isChecked()) {
                    LoginPresenter loginPresenter = this.loginPresenter;
                    String username = usernameEdit.getValue();
                    String password = passwordEdit.getValue();
                    // The AuthType given here decides in onSuccess how the login name and final
                    // auth type are chosen.
                    MsgObserver<LoginUser<CorpUser>> callback = this.createLoginCallback(AuthType.CORP_NATURE);
                    // the observer keeps the stream it is subscribed to
                    (callback.messageStream = RpcClient.sdkService.corpNatureLogin(LoginPrefs.getDeviceId(), username, password)
                              .flatMap(loginPresenter.corpTypeFilter)
                              .compose(RpcClient.fragmentTransformer(loginPresenter.activityProvider))).subscribe(callback);
               }
               else {
                    LoginPresenter loginPresenter = this.loginPresenter;
                    String username = usernameEdit.getValue();
                    String password = passwordEdit.getValue();
                    MsgObserver<LoginUser<CorpUser>> callback = this.createLoginCallback(AuthType.PASSWORD);
                    loginPresenter.corpLogin(username, password, callback);
               }
          }
          else if(viewId == R.id.tacsdk_login_with_face) {
               // Starts only when the com.tencent.mm package is installed; EblQrInfoMapper
               // validates the QR info, and EblQrSubscriber launches the mini-program and waits
               // for its reply.
               if(AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                    RpcClient.sdkService.corpGetEBLStream().map(new EblQrInfoMapper(this)).compose(RpcClient.fragmentTransformer(this)).subscribe(new EblQrSubscriber(this));
               }
               else {
                    Toast.makeText(hostActivity, R.string.tacsdk_login_ebl_failed_no_wechat, Toast.LENGTH_SHORT).show();
               }
          }
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          this.hostActivity = this.getActivity();
          // Set here, before the views exist, so onClick and EblLoginConsumer can reach it.
          this.loginPresenter = (new LoginPresenter(this));
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // attachToRoot is false because the fragment framework attaches the returned view
          // itself.
          return inflater.inflate(R.layout.tacsdk_frg_corp_login, container, false);
     }
     
     /**
      * Each call builds a new observer that captures one AuthType for use in onSuccess.
      */
     MsgObserver<LoginUser<CorpUser>> createLoginCallback(AuthType type) {
          return new MsgObserver<LoginUser<CorpUser>>() {
               @Override
               public final void onError(Throwable throwable) {
                    super.onError(throwable);
                    // Only a BusinessException opens the reset screen; other errors get just the
                    // superclass handling.
                    if(throwable instanceof BusinessException) {
                         BaseFragment fragment = new ForgetPasswordFragment();
                         fragment.setTransaction(Transaction.create(UserType.CORPORATION, 12));
                         pushFragment(fragment);
                    }
               }
     
               @Override
               public final void onSuccess(LoginUser<CorpUser> user) {
                    String loginName;
                    AuthType authType = type;
                    if(gov.valbenix.iam.tacsdk.TacSdk.isDebug()) {
                         new StringBuilder("onCorpLogin:").append(user);
                    }
                    // For PASSWORD, the typed username is kept and a non-null type mapped from the
                    // token's account type replaces PASSWORD.
                    if(authType == AuthType.PASSWORD) {
                         loginName = usernameEdit.getValue();
                         AuthType serverAuthType = AuthType.fromCode(user.getToken().getAccountType());
                         if(serverAuthType != null) {
                              authType = serverAuthType;
                         }
                    }
                    else if(authType == AuthType.CORP_NATURE) {
                         loginName = usernameEdit.getValue();
                    }
                    else if (!TextUtils.isEmpty(LoginPrefs.getString("last_login_corp", ""))) {
                         loginName = LoginPrefs.getString("last_login_corp", "");
                    }
                    else {
                         loginName = user.getUser().getAccount()
                                   .getLoginNo();
                    }
                    // LoginManager receives the auth type after any server override, and the
                    // activity finishes only after it is notified.
                    LoginManager.getInstance().onCorpLogin(authType, user, loginName);
                    activity.finish();
               }

          };
     }
}
