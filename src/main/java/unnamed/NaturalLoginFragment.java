/*
 * Login screen for natural-person accounts, offering password login and face login plus links to
 * registration, password reset and the instructions screen. Both kinds of login go through
 * LoginPresenter with an observer from createLoginObserver. On success the user is handed to
 * LoginManager, the profile activity opens and the host activity finishes. A RealException pushes
 * NatureRealManFragment to raise the autonym class to CLASS_3, and login resumes when a type 11
 * transaction arrives on EventBus. A BusinessException pushes NatureRealNameFragment instead.
 * onResume asks for READ_PHONE_STATE until a device id is stored, and the host closes if that
 * permission is denied.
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
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.samr.ConfirmActivity;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class NaturalLoginFragment extends BaseFragment implements View.OnClickListener
{
    private InfoItemEdit usernameInput;
    private InfoItemEdit passwordInput;
    private Button loginButton;
    private ViewGroup faceLoginView;
    /**
     * Holds the EventBus subscription set up after a RealException. It lives until the next
     * RealException or onDestroy.
     */
    private Disposable subscription;
    private LoginPresenter loginPresenter;
    /**
     * Captured once in onCreate and used for toasts and for the package manager when labelling
     * denied permissions.
     */
    private Activity hostActivity;
    /**
     * Every transaction built from this constant has type NATURE, the same as the literal
     * UserType.NATURE used elsewhere in this class.
     */
    private static final UserType accountType = UserType.NATURE;

    /**
     * authType is captured in the observer, so a login resumed after verification reports the same
     * auth type to LoginManager as the first attempt.
     */
    private MsgObserver createLoginObserver(final AuthType authType)
    {
        return new MsgObserver()
        {
            @Override
            public void onSuccess(Object result)
            {
                LoginUser user = (LoginUser) result;
                if(TacSdk.isDebug()) new StringBuilder().append("onNaturalLogin:").append(user);
                // The username comes from the input field as currently shown, not from the
                // returned user.
                LoginManager.getInstance().onNaturalLogin(authType, user, usernameInput.getValue());
                TacSdk.openLoginUserProfileActivity(getActivity());
                // Finishing the host activity right after opening the profile removes the login
                // screen from the back stack.
                getActivity().finish();
            }

            @Override
            public void onError(Throwable t)
            {
                super.onError(t);
                if(t instanceof RealException)
                {
                    // The exception carries a logged-in user whose token and identity details fill
                    // the verification transaction below.
                    LoginUser loginUser = ((RealException) t).loginUser;
                    // Waits for a type 11 transaction event, which is the same type created below
                    // for the verification screen. It then re-subscribes to messageStream with a
                    // fresh observer, so the login completes after verification. The subscription
                    // is kept so onDestroy can dispose it. A second RealException disposes the
                    // earlier one before replacing it.
                    if(subscription != null) subscription.dispose();
                    subscription = EventBus.observe(Transaction.class).filter(new Predicate<Transaction>()
                    {
                        @Override
                        public boolean test(Transaction t) throws Exception
                        {
                            return t.type == 11;
                        }
                    }).subscribe(new Consumer<Transaction>()
                    {
                        @Override
                        public void accept(Transaction t) throws Exception
                        {
                            new StringBuilder().append("accept:").append(t);
                            messageStream.subscribe(createLoginObserver(authType));
                        }
                    });
                    // This transaction type 11 matches the filter above. When the verification
                    // screen posts a type 11 transaction, login resumes.
                    Transaction transaction = Transaction.create(UserType.NATURE, 11);
                    transaction.setTargetAutonymClass(AutonymClass.CLASS_3);
                    transaction.tokenSno = loginUser.getToken().getTokenSNO();
                    // Assumes the returned user is a NaturalUser. The card name, number and
                    // validity dates are copied from its account so the verification screen starts
                    // with them.
                    NaturalAccount natureAccount = ((NaturalUser) loginUser.getUser()).getAccount();
                    transaction.natureIdcardName = natureAccount.getName();
                    transaction.natureIdcardNumber = natureAccount.getCert();
                    transaction.natureIdcardFromDate = natureAccount.getCertFromDate();
                    transaction.natureIdcardToDate = natureAccount.getCertToDate();
                    pushFragment(NatureRealManFragment.newInstance(transaction));
                }
                else if(t instanceof BusinessException)
                {
                    // Other login errors without a RealException only reach super.onError. A
                    // BusinessException additionally opens the real-name screen with a type 12
                    // NATURE transaction.
                    BaseFragment fragment = new NatureRealNameFragment();
                    fragment.setTransaction(Transaction.create(accountType, 12));
                    pushFragment(fragment);
                }
            }
        };
    }

    public static NaturalLoginFragment newInstance()
    {
        return new NaturalLoginFragment();
    }

    /**
     * Returns true when the camera can be used now, which is always the case below API 23.
     * Otherwise it fires a request with code 16 and returns false, and onRequestPermissionsResult
     * then calls startFaceLogin again.
     */
    private boolean checkCameraPermission()
    {
        final int requestCode = 16;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> needRequests = null;
            int cameraPermission = getContext().checkSelfPermission(Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED)
            {
                needRequests = new ArrayList<>();
                needRequests.add(Manifest.permission.CAMERA);
            }

            if(needRequests != null)
            {
                String[] permissionArray = new String[needRequests.size()];
                needRequests.toArray(permissionArray);
                requestPermissions(permissionArray, requestCode);
                return false;
            }
        }

        return true;
    }

    private void startFaceLogin()
    {
        // The username must pass validation before any permission request or capture, because face
        // login sends it along with the image.
        boolean valid = usernameInput.isValid();
        if(valid)
        {
            if(checkCameraPermission())
            {
                Intent intent = new Intent(getContext(), SilentLivenessActivity.class);
                // Code 16 is also the permission request code here. The two arrive through
                // different callbacks, so they do not collide.
                startActivityForResult(intent, 16);
            }
        }
        else
        {
            Toast.makeText(hostActivity, R.string.samr_mobile_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initViews()
    {
        super.initViews();
        loginButton = findView(R.id.tacsdk_login_btn_pass);
        loginButton.setOnClickListener(ClickUtils.debounce(this));

        findView(R.id.tacsdk_forget_password).setOnClickListener(this);
        findView(R.id.tacsdk_register_btn).setOnClickListener(this);
        findView(R.id.tacsdk_read_instructions).setOnClickListener(this);
        usernameInput = findView(R.id.tacsdk_login_username);
        // Prefills the last natural-person login name. The empty default leaves the field
        // untouched.
        String username = LoginPrefs.getString("last_login_natural", "");
        if(!TextUtils.isEmpty(username)) usernameInput.setText(username);

        passwordInput = findView(R.id.tacsdk_login_password);
        InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener()
        {
            @Override
            public void onValueChanged()
            {
                //输入变化时不做处理
            }
        };
        usernameInput.setOnValueChangedListener(listener);
        passwordInput.setOnValueChangedListener(listener);

        faceLoginView = findView(R.id.tacsdk_login_with_face);
        // The face-login entry and the password button go through ClickUtils.debounce; the three
        // link views are wired to this fragment directly.
        faceLoginView.setOnClickListener(ClickUtils.debounce(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An OK result for code 16 passes the captured bytes and the typed username to faceLogin.
        // Any other result for code 16 shows a verification-failed toast and starts no login.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case 16:
                {
                    byte[] faceData = SilentLivenessActivity.getFaceImage(data);
                    loginPresenter.faceLogin(usernameInput.getValue(), faceData, createLoginObserver(AuthType.FACE));
                }
                break;
            }
        }
        else
        {
            switch(requestCode)
            {
                case 16:
                {
                    Toast.makeText(getContext(), R.string.tacsdk_face_verify_faield, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if(id == R.id.tacsdk_register_btn)
        {
            NatureRegisterFragment fragment = new NatureRegisterFragment();
            // Each entry screen gets a fresh NATURE transaction whose type number selects the flow
            // it belongs to.
            fragment.setTransaction(Transaction.create(UserType.NATURE, 1));
            pushFragment(fragment);
        }
        else if(id == R.id.tacsdk_forget_password)
        {
            BaseFragment fragment = new ForgetPasswordFragment();
            fragment.setTransaction(Transaction.create(accountType, 3));
            pushFragment(fragment);
        }
        else if(id == R.id.tacsdk_login_btn_pass)
        {
            // The username is checked before the password, so at most one toast appears per tap.
            // With both fields empty the user sees only the username message.
            final boolean validUsername = usernameInput.isValid();
            if(!validUsername)
            {
                Toast.makeText(hostActivity, R.string.tacsdk_login_pass_failed_no_username, Toast.LENGTH_SHORT).show();
            }
            else
            {
                final boolean validPassword = passwordInput.isValid();
                if(!validPassword)
                {
                    Toast.makeText(hostActivity, R.string.tacsdk_login_pass_failed_no_pass, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    loginPresenter.passwordLogin(usernameInput.getValue(), passwordInput.getValue(), createLoginObserver(AuthType.PASSWORD));
                }
            }
        }
        else if(id == R.id.tacsdk_login_with_face)
        {
            startFaceLogin();
        }
        else if(id == R.id.tacsdk_read_instructions)
        {
            ConfirmActivity.startWithoutCountDown(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Created in onCreate, before initViews wires the buttons, so every click handler finds
        // the presenter in place.
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.samr_fragment_login, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the EventBus subscription so a later type 11 event cannot resubscribe a login
        // observer for a destroyed fragment.
        if(subscription != null && !subscription.isDisposed()) subscription.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode)
        {
            // Codes 16 and 64 share the denial handling. Only code 16 has a follow-up once
            // everything is granted, which is retrying startFaceLogin.
            case 16:
            case 64:
            {
                // Empty arrays mean the request was interrupted, and the user gets the cancel
                // toast.
                if(permissions.length > 0)
                {
                    List<String> forbiddens = new ArrayList<>();
                    for(int i = 0; i < grantResults.length; ++i)
                    {
                        int grantResult = grantResults[i];
                        if(grantResult != PackageManager.PERMISSION_GRANTED)
                        {
                            try
                            {
                                PermissionInfo permissionInfo = getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                                forbiddens.add((String) permissionInfo.loadLabel(hostActivity.getPackageManager()));
                            }
                            catch(PackageManager.NameNotFoundException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    if(forbiddens.isEmpty())
                    {
                        if(requestCode == 16)
                        {
                            startFaceLogin();
                        }
                        else if(requestCode == 64)
                        {

                        }
                    }
                    else
                    {
                        String msg = getString(R.string.tacsdk_permission_request_failed) + forbiddens.toString();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 32:
            {
                // Code 32 is the phone-state request made in onResume. Denial finishes the
                // activity, so login cannot go on without it. A grant reads the device id from
                // TelephonyManager and saves it to LoginPrefs.
                int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
                if(permission != PackageManager.PERMISSION_GRANTED)
                {
                    getActivity().finish();
                }
                else
                {
                    TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = tm.getDeviceId();
                    LoginPrefs.saveDeviceId(deviceId);
                }
            }
            break;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume until LoginPrefs holds a non-empty device id.
        if(TextUtils.isEmpty(LoginPrefs.getDeviceId()))
        {
            requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 32);
        }
    }
}
