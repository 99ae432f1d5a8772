/*
 * Runs biometric support checks, registration, authentication and deregistration from an Activity,
 * and reports each outcome as a short toast or a confirm dialog. The request methods read their
 * parameters from shared preferences, with ServerConfig values as defaults, and pass them to a
 * FidoControl observable. They show the inherited progress dialog on subscribe, dismiss it on
 * terminate, and map the reply to a string resource. Some replies branch further: a valid
 * registration reply containing uafRequest is run through FidoAppSDK.process, and a 1409
 * authentication reply opens a dialog whose OK button sends an additional UVI. The static
 * reRegistering flag is shared by every register call and limits a 1410 reply to one repeat.
 */
package com.ixdario.sdk.helper.normal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.sdk.control.FidoControl;
import com.ixdario.sdk.module.bean.AddUvi;
import com.ixdario.sdk.ui.base.BaseHelp;
import com.ixdario.sdk.utils.AppResUtil;
import com.ixdario.sdk.utils.JsonFormat;
import com.ixdario.sdk.utils.ServerConfig;
import com.ixdario.sdk.utils.SharePreUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.R;
import com.google.gson.Gson;

/**
 * All members are static, so callers use the class as a set of utility calls; showDialog and
 * dismissDialog come from BaseHelp.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FidoCallHelper extends BaseHelp {
    private final static String aTag = "FidoCallHelper";

    /** Whether the registration running now is the one repeat that a 1410 reply asked for. */
    private static boolean reRegistering;

    /**
     * Queries the SDK synchronously on the calling thread and logs the whole result at error
     * level. Only a SUCCESS status gives have_finger; any other status shows not_have_finger.
     */
    public static void checkLocalIsHaveFinger(Activity activity) {
        FIDOReInfo fidoReInfo = FidoAppSDK.getInstance().isHaveFinger(activity);
        Log.e(aTag, fidoReInfo.toString());
        toastShort(activity, fidoReInfo.getStatus() == FidoStatus.SUCCESS ?
                R.string.have_finger : R.string.not_have_finger);
    }

    //  检测Local设备是否支持
    @SuppressLint("CheckResult")
    public static void checkLocalSupportType(final Activity ctx, FidoType fidoType) {
        // No progress dialog is shown here. An error is reported with the same not_support text as
        // a false result, so the user cannot tell the two apart.
        FidoControl.getInstance().checkLocalSupportType(ctx, fidoType)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        toastShort(ctx, R.string.not_support);
                    }

                    @Override
                    public void onNext(Boolean supported) {
                        toastShort(ctx, supported ? R.string.support : R.string.not_support);
                    }
                });

    }

    // 检查网络允许的注册既认证的accessconfig
    @SuppressLint("CheckResult")
    public static void checkNetSupport(final Activity activity,
                                       final boolean isCheckBoth, final String authType, String deregIndex) {
        // With isCheckBoth the server is asked about every code from getAuthTypeAll; otherwise
        // only authType is sent, as a one-element array. getSupportType later reads the reply the
        // same way.
        JSONArray allowauthtypes = isCheckBoth ? getAuthTypeAll() : getAuthType(authType);
        // deregIndex is always sent as a one-element array.
        JSONArray deregindexKeys = getAuthType(deregIndex);

        // The progress dialog opens on subscribe and closes on terminate, which runs on both
        // completion and error, so neither path leaves it open.
        FidoControl.getInstance().checkNetSupport(activity, getTransNO(activity), allowauthtypes,
                deregindexKeys, getAppID(activity))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<FIDOReInfo>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                toastShort(activity, R.string.query_failed);
                e.printStackTrace();
            }

            @Override
            public void onNext(FIDOReInfo fidoReInfo) {
                // Passes on the same isCheckBoth and authType, so the toasts match what was asked.
                getSupportType(fidoReInfo, isCheckBoth, activity, authType);
            }
        });

    }

    @SuppressLint("CheckResult")
    public static void authenticator(final Activity activity,
                                     String authenticatorIndex, String title, String money) {
        // transtext stays null when no money is given, and that null goes to FidoControl.
        // Otherwise money is placed into the trade_money text, for example "12.50", and the
        // platform-charset bytes of the result are Base64-encoded with default flags.
        String transtext = null;
        if (null != money) {
            transtext = String.format(activity.getString(R.string.trade_money), money);
            transtext = Base64.encodeToString(transtext.getBytes(), Base64.DEFAULT);
        }

        // getAuthType(title) wraps title as the single allowed auth type. The user name, app ID
        // and transaction number are read from preferences at call time.
        FidoControl.getInstance().authenticator(activity, getUserName(activity),
                getAppID(activity), getTransNO(activity), transtext,
                authenticatorIndex, getAuthType(title), getDeviceID())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<String>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                toastShort(activity, R.string.auth_failed);
                e.printStackTrace();
            }

            @Override
            public void onNext(String serverMsg) {
                // The checks run in order. A plain valid reply is a success, a 1409 reply opens
                // the add-UVI dialog carrying the raw reply, and anything else is a failure.
                if (FidoControl.isServerMessageValid(serverMsg)) {
                    toastShort(activity, R.string.auth_success);
                } else if (FidoControl.isServerMessageValid(serverMsg, 1409)) {
                    // Passing true makes the dialog show the add_uvi text with both buttons; OK
                    // later parses this same serverMsg into AddUvi.
                    showConfirmDialog(activity, serverMsg, true);
                } else {
                    toastShort(activity, R.string.auth_failed);
                }

            }
        });

    }

    @SuppressLint("CheckResult")
    public static void register(final Activity activity,
                                String transType, String authType, boolean isOpType) {
        // isOpType picks the privacy flag: true sends "01", false sends "00".
        String sPrivacy = isOpType ? "01" : "00";
        // getDeviceInfo yields null when the SDK device query does not succeed, and that null is
        // passed on unchanged.
        FidoControl.getInstance().register(activity, getAppID(activity),
                getTransNO(activity), getUserName(activity),
                transType, authType,
                getDeviceID(), sPrivacy, getDeviceInfo(activity), getMobile(activity))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // Clearing the flag on error means the next register call again has its single
                // repeat available.
                reRegistering = false;
                toastShort(activity, R.string.reg_failed);
            }

            @Override
            public void onNext(String serverMsg) {
                // again is true only for a 1410 reply to a first attempt. Trace: the first reply
                // is 1410, so again becomes true and the flag becomes true. If the repeat also
                // gets 1410, again is false, the flag returns to false and the last branch shows
                // reg_failed.
                boolean again = !reRegistering && FidoControl.isServerMessageValid(serverMsg, 1410);
                // The flag is stored before branching, so after any reply to the repeat it is
                // false again for the next registration.
                reRegistering = again;
                if (FidoControl.isServerMessageValid(serverMsg)) {
                    // A valid reply that carries uafRequest is processed locally through
                    // hideDeregister instead of being reported as a plain success.
                    if (serverMsg.contains("uafRequest")) {
                        hideDeregister(activity, serverMsg);
                    } else {
                        toastShort(activity, R.string.reg_success);
                    }
                } else if (again) {
                    // A 1410 reply makes the whole registration run again with the same arguments,
                    // fetching a fresh transaction number and device info. It repeats once: a
                    // 1410 reply to the repeat is a failed registration.
                    register(activity, transType, authType, isOpType);
                } else {
                    toastShort(activity, R.string.reg_failed);
                }
            }
        });

    }

    /**
     * FidoControl.getFidoIn turns the server reply into SDK input, and FidoAppSDK.process runs it
     * on an io thread. Only the Boolean from the SUCCESS check is observed on the main thread,
     * where the dialog is built. An exception in either map reaches onError and shows reg_failed.
     */
    @SuppressLint("CheckResult")
    private static void hideDeregister(final Activity activity, String message) {
        // 进行注销
        Observable.just(message).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String serverresp) {
                return FidoAppSDK.getInstance().process(activity, FidoControl.getFidoIn(serverresp));
            }
        }).map(new Func1<FIDOReInfo, Boolean>() {
            @Override
            public Boolean call(FIDOReInfo fidoReInfo) {
                return fidoReInfo.getStatus() == FidoStatus.SUCCESS;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        toastShort(activity, R.string.reg_failed);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // The outcome goes to the single-button confirm dialog (bAddUVI false)
                        // instead of a toast, using the not_normal_success or not_normal_failed
                        // text.
                        int resId = !success ?
                                R.string.not_normal_failed : R.string.not_normal_success;
                        // 显示反注册的弹出框
                        showConfirmDialog(activity, activity.getString(resId), false);
                    }
                });

    }

    @SuppressLint("CheckResult")
    public static void deregister(final Activity activity, String authenticatorIndex,
                                  String title, boolean isPrivate) {
        // isPrivate maps to the same "01"/"00" privacy flag that register uses.
        String sPrivacy = isPrivate ? "01" : "00";
        // authenticatorIndex and title are passed through unchanged. dereg emits a Boolean, so the
        // toast depends on it directly.
        FidoControl.getInstance().dereg(activity, getUserName(activity),
                getAppID(activity), getTransNO(activity),
                authenticatorIndex, title,
                getDeviceID(), sPrivacy).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showDialog(activity);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                toastShort(activity, R.string.dereg_failed);
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Boolean success) {
                toastShort(activity, success ? R.string.dereg_success : R.string.dereg_failed);
            }
        });

    }

    @SuppressLint("CheckResult")
    public static void deregisterForVoiceFace(final Activity activity, String authenticatorIndex,
                                              String title, boolean isPrivate) {
        String sPrivacy = isPrivate ? "01" : "00";
        // Unlike deregister, this variant receives the raw server message and decides success with
        // isServerMessageValid.
        FidoControl.getInstance().deregForVoiceFace(activity, getUserName(activity),
                getAppID(activity), getTransNO(activity),
                authenticatorIndex, title,
                getDeviceID(), sPrivacy).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showDialog(activity);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                toastShort(activity, R.string.dereg_failed);
                throwable.printStackTrace();
            }

            @Override
            public void onNext(String serverMsg) {
                toastShort(activity, FidoControl.isServerMessageValid(serverMsg) ?
                        R.string.dereg_success : R.string.dereg_failed);
            }
        });

    }

    @SuppressLint("CheckResult")
    public static void deregisterAll(final Activity activity, boolean isAll,
                                     String title, boolean isPrivate) {
        // isAll selects the fixed seven-code list from getAuthType(); otherwise title alone is
        // sent as the only index key.
        JSONArray deregindexKeys = isAll ? getAuthType() : getAuthType(title);
        String sPrivacy = isPrivate ? "01" : "00";
        FidoControl.getInstance().deregAll(activity, getUserName(activity),
                getAppID(activity), getTransNO(activity), deregindexKeys,
                getDeviceID(), sPrivacy).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showDialog(activity);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                toastShort(activity, R.string.dereg_failed);
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Boolean success) {
                toastShort(activity, success ? R.string.dereg_success : R.string.dereg_failed);
            }
        });

    }

    @SuppressLint("CheckResult")
    public static void deregisterAllForVoiceFace(final Activity activity, boolean isAll,
                                                 String title, boolean isPrivate) {
        // Keys are chosen as in deregisterAll, but the reply is a server message string checked
        // with isServerMessageValid, not a Boolean.
        JSONArray deregindexKeys = isAll ? getAuthType() : getAuthType(title);
        String sPrivacy = isPrivate ? "01" : "00";
        FidoControl.getInstance().deregAllForVoiceFace(activity, getUserName(activity),
                getAppID(activity), getTransNO(activity), deregindexKeys,
                getDeviceID(), sPrivacy).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showDialog(activity);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissDialog();
            }
        }).subscribe(new Observer<String>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                toastShort(activity, R.string.dereg_failed);
                throwable.printStackTrace();
            }

            @Override
            public void onNext(String serverMsg) {
                toastShort(activity, FidoControl.isServerMessageValid(serverMsg) ?
                        R.string.dereg_success : R.string.dereg_failed);
            }
        });

    }

    @SuppressLint("CheckResult")
    private static void addUvi(final Activity activity, String message) {
        // add uvi
        AddUvi addUvi = (new Gson()).fromJson(message, AddUvi.class);
        // message is the raw 1409 reply from authenticator, which Gson parses into AddUvi. Its
        // additionuvi value is sent with the transaction number read now. No progress dialog is
        // shown, and an error is only printed, so a failed request shows the user no toast.
        FidoControl.getInstance().addUvi(activity, getTransNO(activity),
                addUvi.getAdditionuvi()).subscribe(new Observer<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Boolean addSuc) {
                toastShort(activity, addSuc ? R.string.adduvi_success : R.string.adduvi_failed);
            }
        });

    }

    /**
     * With isCheckBoth, seven toasts are queued in a fixed order: fingerprint, iris, local face,
     * face, voice, real name and real-name face. Gesture is reported only when authType is "03".
     * Otherwise authType is compared with distinct codes, so at most one toast appears, and an
     * unknown or null code shows nothing. Example: "11" checks getVoiceStatus and shows
     * support_voice or not_support_voice.
     */
    public static void getSupportType(FIDOReInfo fidoReInfo, boolean isCheckBoth,
                                      Activity activity, String authType) {
        if (isCheckBoth) {
            toastShort(activity, fidoReInfo.getFpStatus() == FidoStatus.SUCCESS ?
                    R.string.support_finger : R.string.not_support_finger);
            toastShort(activity, fidoReInfo.getIrisStatus() == FidoStatus.SUCCESS ?
                    R.string.support_iris : R.string.not_support_iris);
            toastShort(activity, fidoReInfo.getFidoFaceStatus() == FidoStatus.SUCCESS ?
                    R.string.support_face_local : R.string.not_support_face_local);
            toastShort(activity, fidoReInfo.getFaceStatus() == FidoStatus.SUCCESS ?
                    R.string.support_face : R.string.not_support_face);
            toastShort(activity, fidoReInfo.getVoiceStatus() == FidoStatus.SUCCESS ?
                    R.string.support_voice : R.string.not_support_voice);
            toastShort(activity, fidoReInfo.getRealNameStatus() == FidoStatus.SUCCESS ?
                    R.string.support_realname : R.string.not_support_realname);

            toastShort(activity, fidoReInfo.getRealNameFaceStatus() == FidoStatus.SUCCESS ?
                    R.string.support_realnam_face : R.string.not_support_realnam_face);
        } else {
            if (TextUtils.equals(authType, "00")) {
                toastShort(activity, fidoReInfo.getFpStatus() == FidoStatus.SUCCESS ?
                        R.string.support_finger : R.string.not_support_finger);
            }
            if (TextUtils.equals(authType, "01")) {
                toastShort(activity, fidoReInfo.getIrisStatus() == FidoStatus.SUCCESS ?
                        R.string.support_iris : R.string.not_support_iris);
            }
            if (TextUtils.equals(authType, "02")) {
                toastShort(activity, fidoReInfo.getFidoFaceStatus() == FidoStatus.SUCCESS ?
                        R.string.support_face_local : R.string.not_support_face_local);
            }
            if (TextUtils.equals(authType, "03")) {
                toastShort(activity, fidoReInfo.getFidoGestureStatus() == FidoStatus.SUCCESS ?
                        R.string.support_gesture : R.string.not_support_gesture);
            }
            if (TextUtils.equals(authType, "10")) {
                toastShort(activity, fidoReInfo.getFaceStatus() == FidoStatus.SUCCESS ?
                        R.string.support_face : R.string.not_support_face);
            }
            if (TextUtils.equals(authType, "11")) {
                toastShort(activity, fidoReInfo.getVoiceStatus() == FidoStatus.SUCCESS ?
                        R.string.support_voice : R.string.not_support_voice);
            }
            if (TextUtils.equals(authType, "12")) {
                toastShort(activity, fidoReInfo.getRealNameStatus() == FidoStatus.SUCCESS ?
                        R.string.support_realname : R.string.not_support_realname);
            }
            if (TextUtils.equals(authType, "13")) {
                toastShort(activity, fidoReInfo.getRealNameFaceStatus() == FidoStatus.SUCCESS ?
                        R.string.support_realnam_face : R.string.not_support_realnam_face);
            }
        }
    }

    /**
     * Each preference getter reads its key at call time and passes a ServerConfig value as the
     * default, so a value saved in settings is used by the next request.
     */
    public static String getUserName(Context context) {
        return SharePreUtil.readString(context, "username", ServerConfig.USERNAME);
    }

    public static String getAppID(Context context) {
        return SharePreUtil.readString(context, "appid", ServerConfig.APPID);
    }

    public static String getTransNO(Context context) {
        return SharePreUtil.readString(context, "transno", ServerConfig.TRANSNO);
    }

    public static String getMobile(Context context) {
        return SharePreUtil.readString(context, "mobile", ServerConfig.MOBILE);
    }

    public static String getSecretKey(Context context) {
        return SharePreUtil.readString(context, "secretkey", ServerConfig.SECRET_KEY);
    }

    public static String getSecret(Context context) {
        return SharePreUtil.readString(context, "secret", ServerConfig.SECRET);
    }

    /**
     * Unlike the other getters, facets has no ServerConfig default; the default passed is null.
     */
    public static String getFacets(Context context) {
        return SharePreUtil.readString(context, "facets", null);
    }

    public static String getURL(Context context) {
        return SharePreUtil.readString(context, "url", ServerConfig.URL_INNER);
    }

    /**
     * initremote and initfido use the literal defaults "ALL" and "AUTO" rather than ServerConfig
     * values.
     */
    public static String getInitRemote(Context context) {
        return SharePreUtil.readString(context, "initremote", "ALL");
    }

    public static String getInitFido(Context context) {
        return SharePreUtil.readString(context, "initfido", "AUTO");
    }

    /**
     * Wraps one code as a one-element array, the form FidoControl takes for allowed auth types and
     * dereg index keys.
     */
    public static JSONArray getAuthType(String authType) {
        JSONArray allowauthtypes = new JSONArray();
        allowauthtypes.put(authType);
        return allowauthtypes;
    }

    /**
     * Two-code form; the codes keep their argument order.
     */
    public static JSONArray getAuthType(String authType, String otherAuthType) {
        JSONArray allowauthtypes = new JSONArray();
        allowauthtypes.put(authType);
        allowauthtypes.put(otherAuthType);
        return allowauthtypes;
    }

    /**
     * Fixed list of seven codes, 00, 01, 02, 10, 11, 12 and 13, used by both deregisterAll methods
     * when isAll is set. 03, which getSupportType maps to gesture, is not in it.
     */
    public static JSONArray getAuthType() {
        JSONArray allowauthtypes = new JSONArray();
        allowauthtypes.put("00");
        allowauthtypes.put("01");
        allowauthtypes.put("02");
        allowauthtypes.put("10");
        allowauthtypes.put("11");
        allowauthtypes.put("12");
        allowauthtypes.put("13");
        return allowauthtypes;
    }

    /**
     * Builds the same seven codes in the same order as getAuthType(); checkNetSupport uses this
     * list when isCheckBoth is set.
     */
    public static JSONArray getAuthTypeAll() {
        JSONArray allowauthtypes = new JSONArray();
        allowauthtypes.put("00");
        allowauthtypes.put("01");
        allowauthtypes.put("02");
        allowauthtypes.put("10");
        allowauthtypes.put("11");
        allowauthtypes.put("12");
        allowauthtypes.put("13");
        return allowauthtypes;
    }

    public static String getDeviceID() {
        return AppResUtil.getUniquePsuedoID();
    }

    /**
     * Returns the SDK device JSON only on SUCCESS and null otherwise; register passes the result
     * straight to FidoControl.
     */
    public static JSONObject getDeviceInfo(Activity ctx) {
        JSONObject deviceJSON = null;
        FIDOReInfo fidoReInfo = FidoAppSDK.getInstance().getDeviceInfo(ctx, getDeviceID());
        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
            deviceJSON = fidoReInfo.getDeviceInfo();
        }
        return deviceJSON;
    }

    /**
     * Resolves the resource to text before showing it. A Toast must be shown from a thread with a
     * Looper, normally the main thread.
     */
    public static void toastShort(Activity activity, int resId) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a dialog from tacsdk_item_confirm_dialog that touching outside does not close, in one
     * of two modes chosen by bAddUVI.
     */
    public static void showConfirmDialog(final Activity activity, String content, boolean bAddUVI) {
        // The raw content is kept for addUvi; only the displayed text goes through JsonFormat.
        final String message = content;

        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        View view = View.inflate(activity, R.layout.tacsdk_item_confirm_dialog, null);
        mDialog.setCanceledOnTouchOutside(false);
        // Zero spacing lets the inflated layout fill the dialog.
        mDialog.setView(view, 0, 0, 0, 0);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        TextView tvText = (TextView) view.findViewById(R.id.message);
        String strText;

        // Info mode: OK is hidden, so cancel is the only button and pressing it just closes the
        // dialog. The content is shown after JsonFormat.format.
        if (!bAddUVI) {
            ok.setVisibility(View.GONE);
            cancel.setText("确定");

            strText = JsonFormat.format(message);
        } else {
            strText = activity.getResources().getString(R.string.add_uvi);
        }
        tvText.setText(strText);

        mDialog.show();

        // Listeners are attached after show, and both buttons dismiss the dialog first.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the add-UVI request starts, and addUvi receives the
                // raw reply rather than the displayed add_uvi text.
                mDialog.dismiss();
                addUvi(activity, message);
            }
        });

    }

}
