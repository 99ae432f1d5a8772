/*
 * Static helpers that let an Activity run FIDO operations through FidoControlAsync's callback API:
 * the server support check, register, authenticate and four deregister variants. Each operation
 * shows the BaseHelp progress dialog and gathers the app ID, transaction number, user name and
 * device ID from FidoCallHelper. It then hands a FidoResultCallback to the control. The callback
 * dismisses the dialog and reports the outcome through toast, which posts to the UI thread with
 * runOnUiThread whichever thread the callback runs on. The local support and fingerprint checks
 * show no dialog, and the fingerprint check calls FidoAppSDK synchronously.
 */
package com.ixdario.sdk.helper.normal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.sdk.control.FidoControlAsync;
import com.ixdario.sdk.ui.base.BaseHelp;

import org.json.JSONArray;

import unnamed.R;

@TargetApi(23)
public class FidoCallHelperAsync extends BaseHelp {


    /**
     * 检查服务端支持情况
     */

    public static void checkNetSupport(final Activity activity, final boolean isCheckBoth, final String authType, final String transType) {
        // The dialog opens before the request and is dismissed only inside the callback, so it
        // stays up until the control delivers a result.
        showDialog(activity);
        FidoControlAsync.getInstance().checkNetSupport(activity, FidoCallHelper.getTransNO(activity), authType, transType,
                FidoCallHelper.getAppID(activity), new FidoControlAsync.FidoResultCallback<FIDOReInfo>() {
                    @Override
                    public void result(FIDOReInfo result) {
                        dismissDialog();
                        // Uses the four-argument toast overload, which passes the raw FIDOReInfo
                        // to FidoCallHelper.getSupportType on the UI thread together with
                        // isCheckBoth and authType, unchanged.
                        toast(result, isCheckBoth, activity, authType);
                    }
                });

    }


    /**
     * 注册
     */

    public static void register(final Activity activity, String transType, final String type, boolean isOpenCache) {
        showDialog(activity);
        // flag is the cache switch sent to the control: "00" when isOpenCache is false and "01"
        // when it is true. The deregister methods below build it the same way.
        String flag = "00";
        if (isOpenCache) {
            flag = "01";
        }
        // Argument order differs between control methods: register takes the app ID before the
        // transaction number, while authenticator and dereg take the user name first. Each call
        // must keep the order of its own FidoControlAsync signature.
        FidoControlAsync.getInstance().register(activity, FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity),
                FidoCallHelper.getUserName(activity), transType, type, FidoCallHelper.getDeviceID(), flag,
                FidoCallHelper.getDeviceInfo(activity), FidoCallHelper.getMobile(activity),
                new FidoControlAsync.FidoResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean result) {
                        dismissDialog();
                        if (result) {
                            toast(activity, R.string.reg_success);
                        } else {
                            toast(activity, R.string.reg_failed);
                        }
                    }
                });


    }


    /**
     * 认证
     */

    public static void authenticator(final Activity activity, String transType, String type, String money) {
        // transText stays null when money is null, so authenticator sends no transaction text.
        // Otherwise money is inserted into the trade_money string template. The result is
        // Base64-encoded from the platform-default charset bytes, and Base64.DEFAULT adds a
        // trailing newline.
        String transText = null;
        if (money != null) {
            transText = String.format(activity.getString(R.string.trade_money), money);
            transText = Base64.encodeToString(transText.getBytes(), Base64.DEFAULT);
        }
        showDialog(activity);
        FidoControlAsync.getInstance().authenticator(activity, FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity),
                FidoCallHelper.getTransNO(activity), transText, transType, FidoCallHelper.getAuthType(type), FidoCallHelper.getDeviceID(),
                new FidoControlAsync.FidoResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean result) {
                        dismissDialog();
                        if (result) {
                            toast(activity, R.string.auth_success);
                        } else {
                            toast(activity, R.string.auth_failed);
                        }
                    }
                });

    }


    /**
     * Every success or failure message in these helpers goes through this method, and so does
     * FidoExpandCallHelperAsync. runOnUiThread makes it callable from any thread.
     */
    public static void toast(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overload for the support check: it runs FidoCallHelper.getSupportType on the UI thread,
     * which turns the FIDOReInfo into its own output.
     */
    public static void toast(final FIDOReInfo result, final boolean isCheckBoth, final Activity activity, final String authType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FidoCallHelper.getSupportType(result, isCheckBoth, activity, authType);
            }
        });

    }


    /**
     * 注销本地认证器
     */

    public static void deregister(final Activity activity, String transType, final String type, boolean isOpenCache) {
        showDialog(activity);
        String flag = "00";
        if (isOpenCache) {
            flag = "01";
        }
        // Same flow as register, but through dereg: dialog, identity values with the cache flag,
        // then a dereg_success or dereg_failed toast.
        FidoControlAsync.getInstance().dereg(activity, FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity), transType, type, FidoCallHelper.getDeviceID(), flag, new FidoControlAsync.FidoResultCallback<Boolean>() {
            @Override
            public void result(Boolean result) {
                dismissDialog();
                if (result) {
                    toast(activity, R.string.dereg_success);
                } else {
                    toast(activity, R.string.dereg_failed);
                }
            }
        });

    }

    /**
     * 注销所有认证器
     */

    public static void deregisterAll(final Activity activity, boolean isAll, String term, boolean isOpenCache) {
        showDialog(activity);
        JSONArray types;
        // When isAll is true, the list is built by the no-argument getAuthType(). Otherwise it is
        // built from term alone, and term is ignored when isAll is true.
        if (isAll) {
            types = FidoCallHelper.getAuthType();
        } else {
            types = FidoCallHelper.getAuthType(term);
        }
        String flag = "00";
        if (isOpenCache) {
            flag = "01";
        }
        // deregAll receives the JSONArray of types instead of a single type and no transType. The
        // cache flag and result toasts match deregister.
        FidoControlAsync.getInstance().deregAll(activity, FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity), types, FidoCallHelper.getDeviceID(), flag, new FidoControlAsync.FidoResultCallback<Boolean>() {
            @Override
            public void result(Boolean result) {
                dismissDialog();
                if (result) {
                    toast(activity, R.string.dereg_success);
                } else {
                    toast(activity, R.string.dereg_failed);
                }
            }
        });
    }


    /**
     * 注销声纹/人脸
     */

    public static void deregisterForVoiceFace(final Activity activity, String transType, final String type, boolean isOpenCache) {
        showDialog(activity);
        String flag = "00";
        if (isOpenCache) {
            flag = "01";
        }
        // Mirrors deregister, but calls the control's deregForVoiceFace.
        FidoControlAsync.getInstance().deregForVoiceFace(activity, FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity), transType, type, FidoCallHelper.getDeviceID(), flag, new FidoControlAsync.FidoResultCallback<Boolean>() {
            @Override
            public void result(Boolean result) {
                dismissDialog();
                if (result) {
                    toast(activity, R.string.dereg_success);
                } else {
                    toast(activity, R.string.dereg_failed);
                }
            }
        });

    }

    /**
     * 注销所有声纹/人脸认证器
     */

    public static void deregisterAllForVoiceFace(final Activity activity, boolean isAll, String term, boolean isOpenCache) {
        showDialog(activity);
        JSONArray types;
        // Type selection matches deregisterAll; only the control method, deregAllForVoiceFace,
        // differs.
        if (isAll) {
            types = FidoCallHelper.getAuthType();
        } else {
            types = FidoCallHelper.getAuthType(term);
        }
        String flag = "00";
        if (isOpenCache) {
            flag = "01";
        }
        FidoControlAsync.getInstance().deregAllForVoiceFace(activity, FidoCallHelper.getUserName(activity), FidoCallHelper.getAppID(activity), FidoCallHelper.getTransNO(activity), types, FidoCallHelper.getDeviceID(), flag, new FidoControlAsync.FidoResultCallback<Boolean>() {
            @Override
            public void result(Boolean result) {
                dismissDialog();
                if (result) {
                    toast(activity, R.string.dereg_success);
                } else {
                    toast(activity, R.string.dereg_failed);
                }
            }
        });
    }


    /**
     * 检查本地认证器支持情况
     */

    public static void checkLocalSupportType(final Activity ctx, FidoType type) {
        // No progress dialog is shown for this local check. The Boolean result maps directly to
        // the support or not_support toast.
        FidoControlAsync.getInstance().checkLocalSupportType(ctx, type, new FidoControlAsync.FidoResultCallback<Boolean>() {
            @Override
            public void result(Boolean result) {
                if (result) {
                    toast(ctx, R.string.support);
                } else {
                    toast(ctx, R.string.not_support);
                }
            }
        });

    }

    /**
     * 检查本地是否有指纹
     */

    public static void checkLocalIsHaveFinger(Activity ctx) {
        // Runs synchronously on the caller's thread, and the Toast below is shown without
        // runOnUiThread, so this method must be called from the UI thread.
        FIDOReInfo finger = FidoAppSDK.getInstance().isHaveFinger(ctx);
        Log.e("FidoCallHelper", finger.toString());
        // Any status other than FidoStatus.SUCCESS is reported as no fingerprint.
        if (finger.getStatus() == FidoStatus.SUCCESS) {
            Toast.makeText(ctx, R.string.have_finger, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, R.string.not_have_finger, Toast.LENGTH_SHORT).show();
        }
    }
}
