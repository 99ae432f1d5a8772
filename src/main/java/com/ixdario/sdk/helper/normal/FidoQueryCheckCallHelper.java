/*
 * Query and diagnostic helpers. getSystemDeviceID builds a plain-text report of local device
 * identifiers, adds the SDK's system device ID and shows it in a confirm dialog. checkStatus and
 * getDeviceInfoFromServer subscribe to Observables from FidoQueryCheckControl. They use the same
 * dialog show and dismiss hooks as the other RxJava helpers, and they show the emitted result in a
 * confirm dialog.
 */
package com.ixdario.sdk.helper.normal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.util.Compatibility;
import com.ixdario.sdk.control.FidoQueryCheckControl;
import com.ixdario.sdk.module.bean.StatusResult;
import com.ixdario.sdk.ui.base.BaseHelp;

import org.json.JSONArray;

import rx.Observer;
import rx.functions.Action0;

import unnamed.R;

public class FidoQueryCheckCallHelper extends BaseHelp {
    /**
     * The lint suppression covers the getDeviceId call. The READ_PHONE_STATE permission is checked
     * at runtime just before it.
     */
    @SuppressLint("MissingPermission")
    public static void getSystemDeviceID(Activity ctx) {
        String android_id = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each report line has the form "key= value" followed by a newline, starting with "osType=
        // android".
        StringBuilder sb = new StringBuilder("osType= android\n");
        sb.append("deviceType= " + Build.BRAND + "\n");
        sb.append("deviceName= " + Build.MODEL + "\n");
        sb.append("deviceAliasName= " + Build.DEVICE + "\n");
        sb.append("androidID= " + android_id + "\n");
        sb.append("mac= " + Compatibility.getMac() + "\n");
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        // The && short-circuits, so getDeviceId is called only after the permission check passes.
        // The imei line is added only when the value it returns is non-empty.
        if (ActivityCompat.checkSelfPermission(ctx, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(imei = tm.getDeviceId())) {
            sb.append("imei= " + imei + "\n\n");
        }
        FIDOReInfo systemDeviceID = FidoAppSDK.getInstance().getSystemDeviceID(ctx);
        // On failure none of the locally built report is shown; only the status name appears in a
        // toast.
        if (systemDeviceID.getStatus() == FidoStatus.SUCCESS) {
            sb.append("SDK=> " + systemDeviceID.getSystemDeviceId());
            FidoCallHelper.showConfirmDialog(ctx, sb.toString(), false);
        } else {
            Toast.makeText(ctx, systemDeviceID.getStatus().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * check认证器状态
     * isALl是否查全量
     */

    public static void checkStatus(final Activity activity, String transType, String type, final boolean isAll) {
        JSONArray types;
        // Same selection as in the deregister helpers: all types when isAll is true, otherwise a
        // list built from type.
        if (isAll) {
            types = FidoCallHelper.getAuthType();
        } else {
            types = FidoCallHelper.getAuthType(type);
        }
        // transType and type are resolved separately: transType goes through getAuthType(String),
        // while the type list is built from type.
        FidoQueryCheckControl.getInstance().checkStatus(activity, FidoCallHelper.getUserName(activity),
                FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity),
                FidoCallHelper.getAuthType(transType), types, FidoCallHelper.getDeviceID(), isAll)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                })
                .subscribe(new Observer<StatusResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        FidoCallHelper.toastShort(activity, R.string.query_failed);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(StatusResult statusResult) {
                        // isAll also decides the display: the whole StatusResult via toString for
                        // a full query, or only getStatus for a single type.
                        if (isAll) {
                            FidoCallHelper.showConfirmDialog(activity, statusResult.toString(), false);
                        } else {
                            FidoCallHelper.showConfirmDialog(activity, statusResult.getStatus(), false);
                        }

                    }
                });
    }


    /**
     * 从服务器获取设备信息
     */

    public static void getDeviceInfoFromServer(final Activity activity) {
        // getDeviceInfo takes its arguments as transaction number, user name, then app ID. This
        // order differs from checkStatus.
        FidoQueryCheckControl.getInstance().getDeviceInfo(activity, FidoCallHelper.getTransNO(activity), FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.getMessage();
                    }

                    @Override
                    public void onNext(String s) {
                        // A null or empty response shows nothing, and the dialog is still
                        // dismissed by doOnTerminate.
                        if (TextUtils.isEmpty(s))
                            return;
                        FidoCallHelper.showConfirmDialog(activity, s, false);
                    }
                });
    }
}
