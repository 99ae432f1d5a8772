/*
 * Shows and edits the signed-in natural person's account profile: it fills InfoItemView rows from
 * a NaturalUser, toggles the login number between masked and full form, and sends row clicks to
 * sub-fragments or RPC calls. The NaturalUser lives in the naturalUser field. onCreate seeds it
 * from LoginPrefs, and loadUserInfo or updateIcReg replace it with a fresh copy; loadUserInfo
 * re-renders through the EventBus subscription, while updateIcReg calls refreshProfile directly.
 * Actions that change server state (logout, hoofoo bind, unbind and protect, IC registration, ESSC
 * signing) chain Rx calls through RpcClient.fragmentTransformer, and most end by reloading the
 * profile. Hoofoo binding may first detour through a runtime permission request, whose result
 * re-enters bindHoofooAfterPermission.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.ai.request.biap.Biap;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalInfo;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import gov.valbenix.iam.third.essc.EsscIssueReq;
import gov.valbenix.iam.third.zxing.CaptureActivity;
import hc.mhis.paic.com.essclibrary.EsscSDK;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so most rows share the single onClick dispatcher, which
 * switches on the clicked view's id.
 */
public class NaturalProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The nickname row shows the login number. Tapping the row toggles between masked and full
     * form, and its arrow opens the login-number change flow.
     */
    private InfoItemView nicknameView;
    private InfoItemView natureNameView;
    private InfoItemView idCardView;
    private InfoItemView mobileView;
    private InfoItemView realnameLevelView;
    
    private InfoItemView officerIdCardView;
    private InfoItemView passportView;
    private InfoItemView hongKongMacaoPassportView;
    private InfoItemView drivingLicenseView;
    
    /**
     * Visible only while IC registration is on. Its value is an end date in yyyyMMdd form, which
     * showIcRegDatePicker parses back at fixed offsets.
     */
    private InfoItemView icRegEndDateView;
    private InfoItemView esscIssueView;
    private InfoItemView corpAgenterConfirmView;
    private InfoItemView icRegView;
    private InfoItemView fidoView;
    /**
     * refreshProfile shows and enables this row only for a hoofoo-bound account.
     */
    private InfoItemView hoofooProtectView;
    private InfoItemView hoofooCertView;
    private InfoItemView modifyPasswordView;
    
    private TextView logoutView;
    
    public static NaturalProfileFragment newInstance() {
        return new NaturalProfileFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        nicknameView = findView(R.id.tacsdk_nickname);
        // This is the only arrow wired to this fragment, so the tacsdk_info_item_arrow branch in
        // onClick serves it. Taps on the row itself go to the listener that refreshProfile
        // installs.
        nicknameView.getArrowView().setOnClickListener(ClickUtils.debounce(this));
        natureNameView = findView(R.id.tacsdk_nature_name);
        idCardView = findView(R.id.tacsdk_idcard);
        mobileView = findView(R.id.tacsdk_mobile);
        mobileView.setOnClickListener(ClickUtils.debounce(this));
        realnameLevelView = findView(R.id.tacsdk_realname_level);
        realnameLevelView.setOnClickListener(this);
        
        passportView = findView(R.id.tacsdk_passport);
        officerIdCardView = findView(R.id.tacsdk_officer_idcard);
        hongKongMacaoPassportView = findView(R.id.tacsdk_hongkong_macao_passport);
        drivingLicenseView = findView(R.id.tacsdk_driving_license);
        modifyPasswordView = findView(R.id.tacsdk_modify_password);
        logoutView = findView(R.id.tacsdk_logout);
        modifyPasswordView.setOnClickListener(this);
        logoutView.setOnClickListener(ClickUtils.debounce(this));
        
        hoofooCertView = findView(R.id.tacsdk_hoofoo_cert);
        hoofooProtectView = findView(R.id.tacsdk_hoofoo_protect);
        hoofooCertView.setOnClickListener(ClickUtils.debounce(this));
        hoofooProtectView.setOnClickListener(ClickUtils.debounce(this));
        
        // hidden until refreshProfile shows them
        HoofooManager.getInstance();
        hoofooCertView.setVisibility(View.GONE);
        hoofooProtectView.setVisibility(View.GONE);
        
        corpAgenterConfirmView = findView(R.id.tacsdk_corp_agenter_confirm);
        // The UiConf flag is read once here, at view setup; refreshProfile does not revisit it.
        corpAgenterConfirmView.setVisibility(UiConf.isShowNaturalCorpAuthorize() ? View.VISIBLE : View.GONE);
        corpAgenterConfirmView.setOnClickListener(ClickUtils.debounce(this));
        icRegView = findView(R.id.tacsdk_ic_reg);
        icRegView.setOnClickListener(ClickUtils.debounce(this));
        icRegEndDateView = findView(R.id.tacsdk_ic_reg_end_date);
        icRegEndDateView.setOnClickListener(ClickUtils.debounce(this));
        esscIssueView = findView(R.id.tacsdk_essc_issue);
        esscIssueView.setOnClickListener(this);
        
        // The ESSC issuing row is offered only when TacSdk reports a debug build.
        if (!TacSdk.isDebug()) {
            esscIssueView.setVisibility(View.GONE);
        }
        
        fidoView = findView(R.id.tacsdk_fido);
        fidoView.setOnClickListener(this);
        
        if (!FidoSupport.isSupported()) {
            fidoView.setVisibility(View.GONE);
        }
        
        ImageView menuView = titlebar.getMenu();
        // The scan menu appears only when the UiConf flag is on and ZxingChecker reports the
        // scanner usable. Otherwise it is hidden, so no tap can launch CaptureActivity.
        if (UiConf.isShowQrinfoScan() && ZxingChecker.isZxingAvailable()) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    // Request code 32 is the value onActivityResult checks to pick up the scan
                    // result.
                    startActivityForResult(intent, 32);
                }
            });
        } else {
            menuView.setVisibility(View.GONE);
        }
        
        refreshProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FidoSupport.init(getActivity());
        // Seeds the profile from the copy cached in LoginPrefs, so the views have data before the
        // network reply arrives.
        naturalUser = LoginPrefs.getNaturalUser();
        // Both subscriptions are bound to the host activity's lifecycle through
        // LifecycleTransformer. This one replaces naturalUser with any NaturalUser posted on
        // EventBus, including the one loadUserInfo posts.
        userSubscription = EventBus.observe(NaturalUser.class)
                .compose(LifecycleTransformer.forActivity(getActivity()).transformer())
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object o) throws Exception {
                        naturalUser = (NaturalUser) o;
                        // refreshProfile dereferences naturalUser, so rendering is skipped when it
                        // is null.
                        if (naturalUser != null) {
                            refreshProfile();
                        }
                    }
                });
        // logout event
        EventBus.observe(OperationType.class)
                .compose(LifecycleTransformer.forActivity(getActivity()).transformer())
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object o) throws Exception {
                        // Any OperationType other than LOGOUT is ignored; LOGOUT closes the host
                        // activity.
                        if ((OperationType) o == OperationType.LOGOUT) {
                            activity.finish();
                        }
                    }
                });
        loadUserInfo();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            String scanCode = CaptureActivity.getScanResult(data);
            Transaction transaction = Transaction.create(UserType.NATURE, 14);
            transaction.qrInfo = scanCode;
            QrConfirmFragment fragment = new QrConfirmFragment();
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        }
    }

    private Disposable userSubscription;
    
    /**
     * Copies naturalUser into the rows and requires its account and extInfo to be non-null.
     * Display uses the masked Sec getters; the full login number appears only when the user asks
     * for it.
     */
    private void refreshProfile() {
        nicknameView.setValue(naturalUser.getAccount().getLoginNoSec());
        int focusColor = getResources().getColor(R.color.tacsdk_text_focus);
        final TextView valueView = nicknameView.getValueView();
        valueView.setTextColor(focusColor);
        // A new listener is installed on each refresh, so it reads the latest naturalUser. It
        // compares the shown text with the full login number: if they differ it shows the full
        // number in normal color, otherwise it goes back to the masked one in focus color.
        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int color;
                final String text;
                if (!valueView.getText().equals(naturalUser.getAccount().getLoginNo())) {
                    color = getResources().getColor(R.color.tacsdk_text_normal);
                    text = naturalUser.getAccount().getLoginNo();
                } else {
                    color = getResources().getColor(R.color.tacsdk_text_focus);
                    text = naturalUser.getAccount().getLoginNoSec();
                }
                valueView.setText(text);
                valueView.setTextColor(color);
            }
        });
        idCardView.setValue(naturalUser.getAccount().getCertSec());
        natureNameView.setValue(naturalUser.getAccount().getNameSec());
        mobileView.setValue(naturalUser.getAccount().getMobileSec());
        
        AutonymClass autonymLevel = naturalUser.getAccount().getAutonym();
        realnameLevelView.setValue(autonymLevel.getLabel());
        
        NaturalInfo naturalInfo = naturalUser.getExtInfo();
        // IC registration counts as on only when gongTag equals the string "1". Any other value or
        // null leaves the switch off and hides the end-date row, though the row's value is still
        // set.
        boolean isGongTag = "1".equals(naturalInfo.getGongTag());
        icRegView.setChecked(isGongTag);
        icRegEndDateView.setVisibility(isGongTag ? View.VISIBLE : View.GONE);
        icRegEndDateView.setValue(naturalInfo.getGongEndDate());
        
        // Hoofoo rows stay hidden from initViews unless HoofooManager is enabled. Then the protect
        // switch is shown, enabled and checked only for a bound account, so an unbound account
        // never shows protection as on.
        if (HoofooManager.getInstance().enabled) {
            hoofooCertView.setChecked(naturalUser.getAccount().isHoofoo());
            hoofooProtectView.setCheckEnable(naturalUser.getAccount().isHoofoo());
            hoofooProtectView.setChecked(naturalUser.getAccount().isHoofoo() && naturalUser.getAccount().isHoofooProtect());
            hoofooProtectView.setVisibility(naturalUser.getAccount().isHoofoo() ? View.VISIBLE : View.GONE);
            hoofooCertView.setVisibility(View.VISIBLE);
        }
    }
    

    @Override
    public void onClick(View v) {
        Token token = LoginPrefs.getToken();
        if (token == null) {
            // user logout, finish the activity
            activity.finish();
            return;
        }
        
        if (v.getId() == R.id.tacsdk_modify_password) {
            // The password reset is addressed by the full certificate number and the current token
            // serial.
            Transaction transaction = Transaction.create(UserType.NATURE, 6);
            transaction.loginNumber = naturalUser.getAccount().getCert();
            transaction.tokenSno = token.getTokenSNO();
            ResetPasswordFragment fragment = new ResetPasswordFragment();
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        } else if (v.getId() == R.id.tacsdk_mobile) {
            ModifyPhoneFragment2 fragment = new ModifyPhoneFragment2();
            Transaction transaction = Transaction.create(UserType.NATURE, 5);
            // The phone-change flow receives the masked mobile, not the full one.
            transaction.mobile = naturalUser.getAccount().getMobileSec();
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        } else if (v.getId() == R.id.tacsdk_logout) {
            // The local logout and finish run whether the server call succeeds or fails, so the
            // user is signed out on this device either way; a failure is only logged.
            RpcClient.sdkService.logout(token.getTokenSNO())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new Consumer() {
                        @Override
                        public final void accept(Object result) throws Exception {
                            LoginManager.getInstance().logout();
                            activity.finish();
                        }
                    }, new Consumer() {
                        @Override
                        public final void accept(Object err) throws Exception {
                            Log.e("NaturalProfile", "logout failed", (Throwable) err);
                            LoginManager.getInstance().logout();
                            activity.finish();
                        }
                    });
        } else if (v.getId() == R.id.tacsdk_realname_level) {
            AutonymClassFragment fragment = new AutonymClassFragment();
            pushFragment(fragment);
        } else if (v.getId() == R.id.tacsdk_hoofoo_cert) {
            // Chooses unbind or bind from the cached account's isHoofoo flag, and each path asks
            // for confirmation first.
            if (naturalUser.getAccount().isHoofoo()) { // hoofoo unbind
                new Dialogs.AlertDialog2.Builder(getContext())
                        .setTitle(R.string.tacsdk_hoofoo_cert_unbind)
                        .setMessage(R.string.tacsdk_hoofoo_unbind_msg)
                        .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cert key is captured when OK is tapped, before the async
                                // chain starts, so later changes to naturalUser do not affect it.
                                final String certKey = naturalUser.getAccount().getCertKey();
                                // Fetches a ticket and uses its data to remove the local binding.
                                // It then tells the server to unbind (last argument false) and
                                // reloads the profile on success.
                                RpcClient.sdkService.getTicket(LoginPrefs.getToken().getTokenSNO())
                                        .map(new Function() {
                                            @Override
                                            @SuppressWarnings("unchecked")
                                            public final Object apply(Object o) throws Exception {
                                                Msg<String> msg = (Msg<String>) o;
                                                Msg<Void> msgVoid = new Msg<>();
                                                // If the device holds no binding for this key, the
                                                // local step is skipped and counted as success, so
                                                // the server-side unbind still runs.
                                                if (HoofooManager.getInstance().isBound(certKey)) {
                                                    // do unbind
                                                    try {
                                                        HoofooManager.getInstance().unbind(certKey, msg.getData());
                                                        msgVoid.setCode(Msg.SUCCESS_0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        msgVoid.setCode("300");
                                                        msgVoid.setMsg(getString(R.string.tacsdk_hoofoo_unbind_failed));
                                                        // The failure is wrapped in an ApiException that
                                                        // carries a Msg with code "300" and the localized
                                                        // unbind-failed text, which ends the chain before
                                                        // the server call.
                                                        throw new ApiException(msgVoid, e);
                                                    }
                                                } else {
                                                    msgVoid.setCode(Msg.SUCCESS_0);
                                                }
                                                return msgVoid;
                                            }
                                        })
                                        .flatMap(new Function() {
                                            @Override
                                            public final Object apply(Object o) throws Exception {
                                                ((Msg) o).validate();
                                                // The local result is validated before the server is
                                                // told to unbind.
                                                return RpcClient.sdkService.natureHoofooBind(LoginPrefs.getDeviceId(), LoginPrefs.getToken().getTokenSNO(), false);
                                            }
                                        })
                                        .compose(RpcClient.fragmentTransformer(NaturalProfileFragment.this))
                                        .subscribe(new MsgObserver() {
                                            @Override
                                            public final void onSuccess(Object o) {
                                                loadUserInfo();
                                            }
                                        });
                                // The dialog closes at once, while the Rx chain keeps running
                                // under the fragment transformer.
                                dialog.dismiss();
                            }
                        })
                        .setCancelable()
                        .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .dialog.show();
            } else {
                new Dialogs.AlertDialog2.Builder(getContext())
                        .setTitle(R.string.tacsdk_hoofoo_cert_bind)
                        .setMessage(R.string.tacsdk_hoofoo_bind_confirm)
                        .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Binding may need a runtime permission first, so it goes through
                                // bindHoofooAfterPermission rather than straight to bindHoofoo.
                                bindHoofooAfterPermission();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable()
                        .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .dialog.show();
            }
        } else if (v.getId() == R.id.tacsdk_hoofoo_protect) {
            // The requested value is the inverse of the switch's checked state. The shown state is
            // then reset from the server's answer through loadUserInfo.
            boolean protect = !hoofooProtectView.arrowView.isChecked();
            RpcClient.sdkService.natureHoofooProtect(LoginPrefs.getDeviceId(), LoginPrefs.getToken().getTokenSNO(), protect)
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object o) {
                            loadUserInfo();
                        }
                    });
        } else if (v.getId() == R.id.tacsdk_corp_agenter_confirm) {
            CorpConfirmListFragment fragment = CorpConfirmListFragment.newInstance();
            pushFragment(fragment);
        } else if (v.getId() == R.id.tacsdk_essc_issue) {
            // The request carries the unmasked name, certificate and mobile, together with the app
            // id and secret from SdkConfig.environment.
            String aac003 = naturalUser.getAccount().getName();
            String aac002 = naturalUser.getAccount().getCert();
            String aac067 = naturalUser.getAccount().getMobile();
            EsscIssueReq esscIssueReq = new EsscIssueReq();
            esscIssueReq.setChannelNo(SdkConfig.environment.appId);
            esscIssueReq.setAccessKey(SdkConfig.environment.appSecret);
            esscIssueReq.setAac002(aac002);
            esscIssueReq.setAac003(aac003);
            esscIssueReq.setAac067(aac067);

            // The signing endpoint is built from the environment's base URL. EsscSignatureMapper
            // turns the reply into a query string, which onSuccess appends after "?" to the Biap
            // index URL before starting EsscSDK with an EsscResultCallback.
            String url = SdkConfig.environment.baseUrl + "/portal/token/sign";
            RpcClient.sdkService.natureEsscGetIssueSignature(url, esscIssueReq)
                    .map(new EsscSignatureMapper())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public final void onSuccess(Object o) {
                            String query = (String) o;
                            Context context = getContext();
                            EsscSDK.getInstance().startSdk(context, Biap.getInstance().getIndexUrl() + "?" + query, new EsscResultCallback());
                        }
                    });
        } 
        else if (v.getId() == R.id.tacsdk_ic_reg) {
            // When registration is already on, a tap turns it off at once, with today's date as
            // the end date and no confirmation.
            if (icRegView.arrowView.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the +1. With a four-digit year the pattern
                // yields eight digits in yyyyMMdd order, the layout showIcRegDatePicker expects.
                String endDate = String.format(Locale.US,
                        "%02d%02d%02d",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
                updateIcReg(false, endDate); // unregister
            } else {
                // Turning registration on needs autonym class 4 or higher. This check reads the
                // account cached in LoginPrefs, not the naturalUser field.
                if (LoginPrefs.getNaturalUser().getAccount().getAutonym().lt(AutonymClass.CLASS_4)) { // check user autonym class
                    new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_autonym_class_upgrade)
                            .setMessage(R.string.tacsdk_autonym_class_upgrade_msg)
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts real-name verification with CLASS_4 as the target
                                    // level and a freshly read token serial.
                                    Transaction transaction = Transaction.create(UserType.NATURE, 7);
                                    transaction.tokenSno = LoginPrefs.getToken().getTokenSNO();
                                    NatureRealManFragment realNameFragment = NatureRealManFragment.newInstance(transaction);
                                    transaction.setTargetAutonymClass(AutonymClass.CLASS_4);
                                    pushFragment(realNameFragment);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .dialog
                            .show();
                } else {
                    new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_nature_ic_reg)
                            .setMessage(R.string.tacsdk_ic_hint)
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After confirmation the end date is chosen in the picker,
                                    // whose listener performs the registration.
                                    showIcRegDatePicker();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .dialog
                            .show();
                }
            }
        }
        else if (v.getId() == R.id.tacsdk_ic_reg_end_date) {
            // Tapping the end date reopens the picker, and choosing a date registers again with
            // the new end date.
            showIcRegDatePicker();
        }
        else if (v.getId() == R.id.tacsdk_fido) {
            pushFragment(new FidoSettingsFragment());
        }
        else if (v.getId() == R.id.tacsdk_info_item_arrow) {
            // The login-number change flow, opened from the nickname row's arrow.
            ModifyLoginNoFragment fragment = new ModifyLoginNoFragment();
            Transaction transaction = Transaction.create(UserType.NATURE, 18);
            transaction.mobile = naturalUser.getAccount().getMobileSec();
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        }
    }
    
    /**
     * The current profile, shared by all handlers and callbacks. The EventBus subscription,
     * loadUserInfo and updateIcReg reassign it.
     */
    NaturalUser naturalUser;

    /**
     * Fetches the profile by token serial and caches it in LoginPrefs and the field. It then posts
     * it, so every NaturalUser observer, this fragment included, re-renders. The token is read
     * straight from LoginPrefs.
     */
    final void loadUserInfo() {
        RpcClient.sdkService.natureGetInfo(LoginPrefs.getToken().getTokenSNO())
                .compose(RpcClient.fragmentTransformer(NaturalProfileFragment.this))
                .subscribe(new MsgObserver() {
                    @Override
                    public final void onSuccess(Object o) {
                        NaturalUser value = (NaturalUser) o;
                        LoginPrefs.saveNaturalUser(value);
                        naturalUser = value;
                        // the NaturalUser subscription refreshes the profile
                        EventBus.post(value);
                    }
                });
    }
    
    /**
     * Builds a Calendar at midnight of the picker's current date. The six-argument set does not
     * touch milliseconds, so those keep the value from getInstance().
     */
    private static Calendar toCalendar(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        return calendar;
    }
    
    /**
     * Opens a date dialog whose earliest date is the picker's initial date. Its starting date
     * depends on whether registration is already on.
     */
    final void showIcRegDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(getContext());
        DatePicker datePicker = dialog.datePicker;
        Calendar calendar = Calendar.getInstance();
        // This runs before init, so it reads the picker's default date, today for a new
        // DatePicker, which keeps past dates out of reach.
        long startMills = toCalendar(datePicker).getTimeInMillis();
        datePicker.setMinDate(startMills);
        if (icRegView.arrowView.isChecked()) {
            String end = icRegEndDateView.getValue();
            // Parses the stored end date at fixed offsets, so it must hold at least eight digits
            // in yyyyMMdd order; a shorter or non-numeric value throws.
            int year = Integer.parseInt(end.substring(0, 4));
            int month = Integer.parseInt(end.substring(4, 6)) - 1;
            int date = Integer.parseInt(end.substring(6, 8));
            long nowMillis = calendar.getTimeInMillis();
            // This set keeps the current time of day, so an end date of today compares equal to
            // now and is kept; only a date already past is replaced by now.
            calendar.set(year, month, date);
            if (calendar.getTimeInMillis() < nowMillis) {
                calendar.setTimeInMillis(nowMillis);

            }
        } else {
            calendar.add(Calendar.DATE, 10); // register 10 days later as default
        }
        // The dialog itself is passed as the picker's change listener.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
                calendar.get(Calendar.DATE), dialog);
        dialog.listener = new DatePickerDialog.DateSetListener() {
            @Override
            public final void onDateSet(int year, int month, int day) {
                // Uses the same yyyyMMdd layout as the unregister branch; the chosen date
                // registers through updateIcReg with true.
                String date = String.format(Locale.US, "%02d%02d%02d", year, month + 1, day);
                updateIcReg(true, date);
            }
        };
        // Back presses and outside taps cannot dismiss the dialog, so only its own buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * Returns true when READ_PHONE_STATE is usable: always below API 23, where permissions come
     * with installation, and otherwise only if granted. When missing it starts a request with code
     * 16 and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> prompts = null;
            if (getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                prompts = new ArrayList<>();
                prompts.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (prompts != null) {
                String[] permissionsToRequest = new String[prompts.size()];
                prompts.toArray(permissionsToRequest);
                final int ACTION_NATURE_PHONE_STATE = 16;
                requestPermissions(permissionsToRequest, ACTION_NATURE_PHONE_STATE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * The entry point for binding. onRequestPermissionsResult calls it again after a grant, and it
     * rechecks, so binding starts only once the permission is held.
     */
    final void bindHoofooAfterPermission() {
        if (checkPhoneStatePermission()) {
            bindHoofoo(naturalUser.getAccount().getCertKey());
        }
    }
    
    /**
     * Mirrors the unbind chain. It gets a ticket and binds locally with its data unless the key is
     * already bound, validates that result, tells the server to bind (true) and reloads the
     * profile on success.
     */
    private void bindHoofoo(final String certKey) {
        RpcClient.sdkService.getTicket(LoginPrefs.getToken().getTokenSNO())
                .map(new Function() {
                    private Msg<Void> doBind(Msg<String> msg) throws Exception {
                        Msg<Void> msgVoid = new Msg<>();
                        if (!HoofooManager.getInstance().isBound(certKey)) {
                            // do bind
                            try {
                                HoofooManager.getInstance().bind(certKey, msg.getData());
                                msgVoid.setCode(Msg.SUCCESS_0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msgVoid.setCode("300");
                                msgVoid.setMsg(getString(R.string.tacsdk_hoofoo_bind_failed));
                                // A failed local bind ends the chain with an ApiException carrying
                                // the localized bind-failed message, so the server is never told
                                // to bind.
                                throw new ApiException(msgVoid, e);
                            }
                        } else {
                            msgVoid.setCode(Msg.SUCCESS_0);
                        }
                        return msgVoid;
                    }
                    @Override
                    @SuppressWarnings("unchecked")
                    public final Object apply(Object o) throws Exception {
                        return doBind((Msg<String>) o);
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object o) throws Exception {
                        ((Msg) o).validate();
                        return RpcClient.sdkService.natureHoofooBind(LoginPrefs.getDeviceId(), LoginPrefs.getToken().getTokenSNO(), true);
                    }
                })
                .compose(RpcClient.fragmentTransformer(NaturalProfileFragment.this))
                .subscribe(new MsgObserver() {
                    @Override
                    public final void onSuccess(Object o) {
                        loadUserInfo();
                    }
                });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false), since the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.tacsdk_fragment_nature_profile, container, false);
    }
    
    /**
     * Sends the register flag as "1" or "0" with the yyyyMMdd end date and validates the reply,
     * then fetches the profile again in the same chain. Unlike loadUserInfo, it renders directly
     * with refreshProfile instead of posting to EventBus.
     */
    private void updateIcReg(boolean isRegister, String endDate) {
        RpcClient.sdkService.natureUpdateIcReg(LoginPrefs.getToken().getTokenSNO(), isRegister ? "1" : "0", endDate)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(Object o) throws Exception {
                        ((Msg) o).validate();
                        return RpcClient.sdkService.natureGetInfo(LoginPrefs.getToken().getTokenSNO());
                    }
                })
                .compose(RpcClient.fragmentTransformer(NaturalProfileFragment.this))
                .subscribe(new MsgObserver() {
                    @Override
                    public final void onSuccess(Object o) {
                        // The local name shadows the field, hence the qualified assignment below.
                        NaturalUser naturalUser = (NaturalUser) o;
                        LoginPrefs.saveNaturalUser(naturalUser);
                        NaturalProfileFragment.this.naturalUser = naturalUser;
                        refreshProfile();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the request code used in checkPhoneStatePermission; other codes get only the
        // base-class handling.
        final int ACTION_PERMISSION = 16;
        if (requestCode == ACTION_PERMISSION) {
            // An empty permissions array means the request was interrupted, and that case is
            // reported as cancelled.
            if (permissions.length > 0) {
                List<String> permissionLabels = new ArrayList<String>();
                // Collects the readable label of each denied permission; a permission the package
                // manager cannot resolve is logged and left out.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        try {
                            PermissionInfo pi = getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                            permissionLabels.add((String) pi.loadLabel(getContext().getPackageManager()));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With no denied labels collected, the bind flow resumes.
                if (permissionLabels.isEmpty()) { // grant permission success
                    bindHoofooAfterPermission();
                } else {
                    // The message ends with the denied labels in List.toString form, a bracketed,
                    // comma-separated list.
                    String message = getString(R.string.tacsdk_permission_request_failed) + permissionLabels.toString();
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
