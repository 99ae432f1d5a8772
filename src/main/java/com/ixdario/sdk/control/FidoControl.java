/*
 * Drives the FIDO flows by chaining server calls from FidoNet with local processing in FidoAppSDK,
 * all through one lazily created instance. Most flows run the same RxJava 1 pipeline: fetch a
 * server message, require statusCode 1200 or fail with an APIException, pull its uafRequest into a
 * FidoIn and process it locally. Register and authenticate then post the resulting response back
 * to the server. Every Observable returned here does its work on the io scheduler, delivers on the
 * main thread and does nothing until subscribed; initFido instead subscribes by itself and
 * discards the result.
 */
package com.ixdario.sdk.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoParam;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.appsdk.commlib.api.IGmrzAdapter;
import com.ixdario.appsdk.commlib.api.UACPlugin;
import com.ixdario.sdk.helper.normal.FidoQueryCheckCallHelper;
import com.ixdario.sdk.module.api.APIException;
import com.ixdario.sdk.module.bean.Status;
import com.ixdario.sdk.module.bean.StatusResult;
import com.ixdario.sdk.module.net.FidoNet;
import com.ixdario.sdk.utils.AppResUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;

/**
 * 对网络API及本地FIDO控制的统一实现接口
 */
public class FidoControl {

    /**
     * The JVM initializes this holder only on the first getInstance call, and class initialization
     * is thread-safe, so exactly one FidoControl is created without locking.
     */
    static class FidoControlHolder {
        private static final FidoControl instance = new FidoControl();

        private FidoControlHolder() {
        }
    }

    /**
     * Evaluates to "FidoControl_" and serves as the log tag in initFido.
     */
    private String aTag = FidoControl.class.getSimpleName() + "_";

    private FidoControl() {
    }

    /**
     * Joins the current time, ri, endPoint, fidoParam and authAbilty into one multi-line text. ri,
     * fidoParam and authAbilty are dereferenced, so a null in any of them throws
     * NullPointerException.
     */
    private String getInitLog(Map<UACPlugin, IGmrzAdapter> authAbilty, String endPoint, FIDOReInfo ri, FidoParam fidoParam) {
        StringBuffer bf = new StringBuffer();
        bf.append(AppResUtil.getCurTime()).append("\n\n")
                .append(ri.toString()).append("\n").append(endPoint).append("\n").append(fidoParam.toString()).append("\n")
                .append(authAbilty.toString()).append("\n\n");
        return bf.toString();
    }

    public static FidoControl getInstance() {
        return FidoControlHolder.instance;
    }

    /**
     * 将一个JSON字符串转为FIDO所需的格式
     *
     * @param fidoInfo 待转换的FIDO协议部分JSON字符串
     * @return 返回FIDO所需格式
     */
    public static FidoIn getFidoIn(String fidoInfo) {
        String uafStr = null;
        // Unparsable input or a missing "uafRequest" key is caught and printed, leaving uafStr
        // null, and the FidoIn is then built with null. Example: {"uafRequest":"X"} yields a
        // FidoIn built from "X".
        try {
            JSONObject uafJson = new JSONObject(fidoInfo);
            uafStr = uafJson.getString("uafRequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FidoIn.Builder().setFidoIn(uafStr);
    }

    /**
     * 验证获取后台回报结果是否为成功
     *
     * @param serverMsg 后台回报字符串
     * @return 是否成功
     */
    public static boolean isServerMessageValid(String serverMsg) {
        if (TextUtils.isEmpty(serverMsg)) return false;
        // The cast unboxes whatever get returns. A number parsed as Integer compares normally, but
        // a string or decimal statusCode raises ClassCastException, which only JSONException
        // handling does not catch. A missing key gives false.
        try {
            JSONObject jsonObject = new JSONObject(serverMsg);
            int statusCode = (int) jsonObject.get("statusCode");
            if (statusCode == 1200) {
                return true;
            }
        } catch (JSONException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return false;
    }

    /**
     * 验证获取后台回报结果的状态码是否为期望值
     *
     * @param serverMsg  后台回报字符串
     * @param expectCode 期望的状态码
     * @return 是否一致
     */
    public static boolean isServerMessageValid(String serverMsg, int expectCode) {
        // Same parsing as the one-argument form, with expectCode taking the place of 1200.
        if (TextUtils.isEmpty(serverMsg)) return false;
        try {
            JSONObject jsonObject = new JSONObject(serverMsg);
            int statusCode = (int) jsonObject.get("statusCode");
            if (statusCode == expectCode) {
                return true;
            }
        } catch (JSONException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return false;
    }

    /**
     * Authentication round trip: authReceive fetches a challenge, the challenge is processed
     * locally, and on success the response is posted with authSend, whose raw reply is emitted. A
     * failed server check errors with the server text, and a failed local step errors with "auth
     * error".
     */
    public Observable<String> authenticator(Activity aCtx, final String userName,
                                            final String appID,
                                            final String txID, final String txName, final String txType, final JSONArray authTypes, final String deviceID) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().authReceive(aCtx, txID, userName, appID, deviceID, txType, authTypes, txName);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // This filter never returns false. Throwing inside the operator ends the stream
                // with onError, so the subscriber gets an APIException built from the server reply
                // instead of a silent completion.
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String s) {
                FidoIn fidoIn;
                try {
                    // The gesture path is chosen only when the first auth type equals
                    // AUTH_TYPE_GESTURE. An empty authTypes makes getString(0) throw
                    // JSONException, so fidoIn becomes null and is passed to process as null.
                    fidoIn = authTypes.getString(0).equals(GestureControl.AUTH_TYPE_GESTURE) ? GestureControl.getInstance().assembleFidoIn(aCtx, s, userName, false) : getFidoIn(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fidoIn = null;
                }
                return FidoAppSDK.getInstance().process(aCtx, fidoIn);
            }
        }).map(new Func1<FIDOReInfo, String>() {
            @Override
            public String call(FIDOReInfo reInfo) {
                // Any status other than SUCCESS maps to null, which the next filter turns into the
                // "auth error" exception.
                if (reInfo.getStatus() == FidoStatus.SUCCESS) {
                    return reInfo.getMfacResponse();
                } else {
                    return null;
                }
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (!TextUtils.isEmpty(s)) {
                    return true;
                } else {
                    throw APIException.build("auth error");
                }
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().authSend(aCtx, s, txID, userName, appID, authTypes, txType);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异步调用initFido方法进行初始化
     */
    public void initFido(Activity aCtx, FidoParam fidoParam, final Map<UACPlugin, IGmrzAdapter> authAbilty, final String endPoint) {
        // Subscribes immediately, so initialization starts on the io scheduler as soon as this is
        // called. onNext ignores the FIDOReInfo and onError only prints the stack trace, so the
        // caller receives no result.
        Log.e(aTag, AppResUtil.getCurTime());
        Observable.just(aCtx).map(new Func1<Activity, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(Activity aCtx) {
                return FidoAppSDK.getInstance().initFido(aCtx, fidoParam, authAbilty);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FIDOReInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FIDOReInfo reInfo) {
                    }
                });
    }

    /**
     * 获取系统设备ID
     */
    public void getSystemDeviceID(Activity aCtx) {
        // Delegates straight to FidoQueryCheckCallHelper on the calling thread.
        FidoQueryCheckCallHelper.getSystemDeviceID(aCtx);
    }

    /**
     * 校验本地是否支持该类型
     *
     * @param aCtx      应用上下文
     * @param transType 待校验的类型
     * @return 是否支持
     */
    public Observable<Boolean> checkLocalSupportType(Activity aCtx, FidoType transType) {
        // Purely local check with no server call: it emits true only when checkSupport reports
        // SUCCESS.
        return Observable.just(transType).map(new Func1<FidoType, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(FidoType s) {
                return FidoAppSDK.getInstance().checkSupport(aCtx, s);
            }
        }).map(new Func1<FIDOReInfo, Boolean>() {
            @Override
            public Boolean call(FIDOReInfo reInfo) {
                return reInfo.getStatus() == FidoStatus.SUCCESS;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the support data for txID and appID, requires statusCode 1200, then returns
     * FidoAppSDK's checkNetSupport result without checking its status, so the caller must inspect
     * the FIDOReInfo itself.
     */
    public Observable<FIDOReInfo> checkNetSupport(final Activity aCtx, final String txID, final JSONArray authTypes, final JSONArray txTypes, final String appID) {
        return Observable.just(txID).map(new Func1<String, String>() {
            @Override
            public String call(String txID) {
                return FidoNet.getInstance().deviceSupportV2CheckAll(aCtx, txID, appID);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String fidoJsonStr) {
                FidoIn fidoIn = getFidoIn(fidoJsonStr);
                return FidoAppSDK.getInstance().checkNetSupport(aCtx, fidoIn);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Queries registration status and emits a StatusResult built from the first entry of each of
     * the first four regStatus lists.
     */
    public Observable<StatusResult> checkStatus(final Activity aCtx, final String userName,
                                                final String appID,
                                                final String txID, final JSONArray transtype, final JSONArray authtypes, final String deviceID) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().regStatus(aCtx, txID, userName, appID, transtype, deviceID, authtypes);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, List<List<String>>>() {
            @Override
            public List<List<String>> call(String s) {
                // Gson reads the same reply again into Status. The filter above has already
                // required statusCode 1200, so this check normally passes and getRegStatus is
                // returned.
                Status status = new Gson().fromJson(s, Status.class);
                if (status.getStatusCode() != 1200) {
                    return null;
                } else {
                    return status.getRegStatus();
                }
            }
        }).map(new Func1<List<List<String>>, StatusResult>() {
            @Override
            public StatusResult call(List<List<String>> regStatus) {
                StatusResult statusResult;
                // An empty list gives a StatusResult with four nulls. Otherwise four inner lists
                // are needed, each with at least one entry: [["1"],["0"],["1"],["0"]] gives
                // builder("1","0","1","0"), and fewer lists raise IndexOutOfBoundsException, which
                // arrives as onError.
                if (regStatus.size() == 0) {
                    statusResult = StatusResult.builder(null, null, null, null);
                } else {
                    statusResult = StatusResult.builder(regStatus.get(0).get(0), regStatus.get(1).get(0), regStatus.get(2).get(0), regStatus.get(3).get(0));
                }
                return statusResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Registration round trip: regReceive fetches the request, it is processed locally, and the
     * response is posted with regSend, together with mobile, opType and deviceInfo. The server's
     * raw reply is emitted.
     */
    public Observable<String> register(final Activity aCtx, final String appID, final String txID, final String userName, final String txtype, final String authtype, final String deviceID, final String opType,
                                       final JSONObject deviceInfo, final String mobile
    ) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().regReceive(aCtx, txID, userName, appID, deviceID, txtype, authtype);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String s) {
                FidoIn fidoIn;
                // For gestures, a policy check runs first on a FidoIn assembled with the flag set
                // to true. Only if that check succeeds is the FidoIn rebuilt with false and
                // processed.
                if (authtype.equals(GestureControl.AUTH_TYPE_GESTURE)) {
                    fidoIn = GestureControl.getInstance().assembleFidoIn(aCtx, s, userName, true);
                    FIDOReInfo reInfo = FidoAppSDK.getInstance().checkPolicy(aCtx, fidoIn);
                    if (reInfo.getStatus() != FidoStatus.SUCCESS) {
                        // NO_MATCH is not SUCCESS, so the next map yields null and the filter
                        // after it fails with "reg error".
                        return new FIDOReInfo().setStatus(FidoStatus.NO_MATCH);
                    }
                    fidoIn = GestureControl.getInstance().assembleFidoIn(aCtx, s, userName, false);
                } else {
                    fidoIn = getFidoIn(s);
                }
                return FidoAppSDK.getInstance().process(aCtx, fidoIn);
            }
        }).map(new Func1<FIDOReInfo, String>() {
            @Override
            public String call(FIDOReInfo reInfo) {
                if (reInfo.getStatus() == FidoStatus.SUCCESS) {
                    return reInfo.getMfacResponse();
                } else {
                    return null;
                }
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (!TextUtils.isEmpty(s)) {
                    return true;
                } else {
                    throw APIException.build("reg error");
                }
            }
        }).map(new Func1<String, String>() {

            @Override
            public String call(String s) {
                return FidoNet.getInstance().
                        regSend(aCtx, s, txID, userName, mobile, appID, txtype, authtype, opType, deviceInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deregistration with no send-back step. The server's dereg request is validated and processed
     * locally, and true is emitted only when local processing reports SUCCESS.
     */
    public Observable<Boolean> dereg(final Activity aCtx, final String userName,
                                     final String appID,
                                     final String txID, final String txType, final String authType, final String deviceID, final String from) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().receiveUafDreg(aCtx, txID, userName, appID, txType, deviceID, authType, from);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String s) {
                return FidoAppSDK.getInstance().process(aCtx, getFidoIn(s));
            }
        }).map(new Func1<FIDOReInfo, Boolean>() {
            @Override
            public Boolean call(FIDOReInfo reInfo) {
                return reInfo.getStatus() == FidoStatus.SUCCESS;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * There is no throwing filter here, so an invalid or empty server reply emits false instead of
     * an error.
     */
    public Observable<Boolean> addUvi(final Activity aCtx, final String txId, final String additionuvi) {
        return Observable.just(txId).map(new Func1<String, String>() {
            @Override
            public String call(String txId) {
                return FidoNet.getInstance().adduvi(aCtx, txId, additionuvi);
            }
        }).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String serverResp) {
                return isServerMessageValid(serverResp);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same steps as dereg, but the server request comes from deleteAll with the JSONArray of auth
     * types.
     */
    public Observable<Boolean> deregAll(final Activity aCtx, final String userName, final String appID, final String txId, final JSONArray authtypes, final String deviceID, final String from) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String userName) {
                return FidoNet.getInstance().deleteAll(aCtx, txId, userName, appID, deviceID, authtypes, from);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (isServerMessageValid(s)) {
                    return true;
                } else {
                    throw APIException.build(s);
                }
            }
        }).map(new Func1<String, FIDOReInfo>() {
            @Override
            public FIDOReInfo call(String s) {
                return FidoAppSDK.getInstance().process(aCtx, getFidoIn(s));
            }
        }).map(new Func1<FIDOReInfo, Boolean>() {
            @Override
            public Boolean call(FIDOReInfo reInfo) {
                return reInfo.getStatus() == FidoStatus.SUCCESS;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the server step runs: the raw reply is emitted without a statusCode check or local FIDO
     * processing, so the caller must judge it, e.g. with isServerMessageValid.
     */
    public Observable<String> deregForVoiceFace(final Activity aCtx, final String userName,
                                                final String appID,
                                                final String txID, final String txType, final String authType, final String deviceID, final String from) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return FidoNet.getInstance().receiveUafDreg(aCtx, txID, userName, appID, txType, deviceID, authType, from);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Like deregForVoiceFace, but uses deleteAll for every auth type in authtypes, and its raw
     * reply is likewise not validated.
     */
    public Observable<String> deregAllForVoiceFace(final Activity aCtx, final String userName, final String appID, final String txId, final JSONArray authtypes, final String deviceID, final String from) {
        return Observable.just(userName).map(new Func1<String, String>() {
            @Override
            public String call(String userName) {
                return FidoNet.getInstance().deleteAll(aCtx, txId, userName, appID, deviceID, authtypes, from);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


}
