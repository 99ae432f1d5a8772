/*
 * Runs FIDO registration, authentication and deregistration without blocking the caller. Each
 * public method starts a new thread that fetches a request from the server through FidoNet. It
 * turns the reply's uafRequest into a FidoIn and hands it to FidoAppSDK.processAsync. The
 * authentication and registration flows then post the SDK's response back to the server. Results
 * reach the caller only through FidoResultCallback, and a method does nothing at all when that
 * callback is null. A server reply counts as valid only when its statusCode is 1200, and the
 * gesture path blocks its worker thread inside GestureControl until the gesture screen supplies a
 * password.
 */
package com.ixdario.sdk.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoCallback;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.sdk.helper.normal.FidoCallHelper;
import com.ixdario.sdk.helper.normal.FidoCallHelperAsync;
import com.ixdario.sdk.module.net.FidoNet;
import com.ixdario.sdk.ui.base.BaseHelp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;

/**
 * Describe:FidoSDK
 * 异步业务流程，不阻塞调用此sdk程序
 */
public class FidoControlAsync {
    private String aTag = FidoControlAsync.class.getSimpleName();

    /**
     * Private so that only the holder class can create the single instance.
     */
    private FidoControlAsync() {
    }

    /**
     * Holder idiom: the JVM initializes FidoControlHolder on the first getInstance call, so the
     * single instance is created once, lazily and without explicit locking.
     */
    public static FidoControlAsync getInstance() {
        return FidoControlHolder.instance;
    }

    static class FidoControlHolder {
        private static final FidoControlAsync instance = new FidoControlAsync();

        private FidoControlHolder() {
        }
    }

    /**
     * dialog 显示
     * @param msg
     * @param activity
     */
    private void confirmDialog(final Activity activity,final String msg){
        // Android dialogs must be created on the UI thread. Posting the dialog here lets it be
        // called from a worker thread or from inside an SDK callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FidoCallHelper.showConfirmDialog(activity,
                        msg, false);
            }
        });
    }

    /**
     * 组装 fidoin 参数数据
     * @param details
     * @return
     */
    private FidoIn getFidoIn(String details){
        // Extracts the "uafRequest" field from a server reply. If details is not JSON or lacks the
        // field, the error is only printed and the builder receives null.
        String uafRequest = null;
        try {
            JSONObject json = new JSONObject(details);
            uafRequest = json.getString("uafRequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return FidoIn.Builder().setFidoIn(uafRequest);
    }

    /**
     * 异步隐藏 dereg
     * @param activity
     * @param message
     */
    private void hideDeregister(final Activity activity,final String message) {
        // Called from inside the register callback, so it starts its own thread before running the
        // request. The outcome is shown only as a success or failure dialog and is never reported
        // to a FidoResultCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FidoIn fidoIn = getFidoIn(message);
                FidoAppSDK.getInstance()
                        .processAsync(activity, fidoIn, new FidoCallback<FIDOReInfo>() {
                            @Override
                            public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                // Success and failure each pick their own localized string
                                // resource for the confirm dialog.
                                if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                                    confirmDialog(activity, activity.getString(R.string.not_normal_success));
                                } else {
                                    confirmDialog(activity, activity.getString(R.string.not_normal_failed));
                                }
                            }
                        });
            }
        }).start();
    }



    /**
     *  开启子线程进行 认证 业务
     * @param authType 认证类型,第一个元素为手势类型时走手势流程
     */
    public void authenticator(final Activity activity, final String userName, final String appId,
                                           final String trxId, final String tip, final String type,
                                           final JSONArray authType, final String deviceId,
                                           final FidoResultCallback<Boolean> callback) {
        // Full authentication round trip off the caller's thread: authReceive fetches the request,
        // the first authType entry picks gesture or standard FidoIn assembly, processAsync runs
        // it, and authSend posts the response back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null callback nothing is sent to the server, since no result could be
                // delivered.
                if(callback != null){
                    String authReqDetails = FidoNet.getInstance().authReceive(activity, trxId,
                            userName, appId, deviceId, type, authType, tip);
                    if (isServerMessageValid(authReqDetails)) {
                        FidoIn fidoIn = null;
                        try {
                            // Only element 0 of authType decides the branch. For the gesture code,
                            // GestureControl launches the gesture screen and blocks this worker
                            // thread until a password is set or the wait is cancelled. It then
                            // returns a FidoIn carrying the SHA-256 of the gesture, or null when
                            // none was entered.
                            if (authType.getString(0).equals(GestureControl.AUTH_TYPE_GESTURE)) {
                                fidoIn = GestureControl.getInstance().assembleFidoIn(activity, authReqDetails, userName, false);
                            } else {
                                fidoIn = getFidoIn(authReqDetails);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FidoAppSDK.getInstance()
                                .processAsync(activity, fidoIn, new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                        if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                                            String authRes = fidoReInfo.getMfacResponse();
                                            // authSend is called inside onFidoProcess, so this
                                            // network call runs on whichever thread the SDK uses
                                            // to deliver its result.
                                            final String authResult = FidoNet.getInstance().authSend(activity,
                                                    authRes, trxId, userName, appId, authType, type);
                                            if(isServerMessageValid(authResult)){
                                                callback.result(true);
                                            } else {
                                                // When FidoControl.isServerMessageValid(authResult,
                                                // 1409) holds, the loading dialog is dismissed and
                                                // the raw reply is shown in a confirm dialog on the
                                                // UI thread. In this branch the callback receives no
                                                // result at all.
                                                if (FidoControl.isServerMessageValid(authResult, 1409)){
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            BaseHelp.dismissDialog();
                                                            FidoCallHelper.showConfirmDialog(activity, authResult, true);
                                                        }
                                                    });
                                                }else{
                                                    // Any other rejected send reply reports false.
                                                    callback.result(false);
                                                }
                                            }
                                        } else {
                                            // If the SDK step fails, nothing is sent to the server
                                            // and the caller gets false.
                                            callback.result(false);
                                        }
                                    }
                                });

                    }else{
                        // An empty, non-JSON or non-1200 request reply ends the flow with false
                        // before the SDK is involved.
                        callback.result(false);
                    }
                }
            }
        }).start();

    }



    /**
     *  注册
     * @param activity
     * @param appId
     * @param trxId
     * @param userName
     * @param type
     * @param authType
     * @param deviceId
     * @param rpId
     * @param jsonArr
     * @param phoneNumber
     * @param callback
     */
    public void register(final Activity activity, final String appId, final String trxId,
                         final String userName, final String type, final String authType,
                         final String deviceId, final String rpId, final JSONObject jsonArr,
                         final String phoneNumber, final FidoResultCallback<Boolean> callback){
        // Registration round trip: regReceive fetches the request and the FidoIn is built, with a
        // policy pre-check for gestures. processAsync runs it, and regSend posts the response
        // together with phoneNumber, rpId and the extra JSON object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String regReqDetails = FidoNet.getInstance().regReceive(activity, trxId, userName,
                            appId, deviceId, type, authType);
                    if(isServerMessageValid(regReqDetails)){
                        FidoIn fidoIn;
                        // Here authType is a single string compared whole, unlike authenticator,
                        // which reads element 0 of a JSONArray.
                        if (authType.equals(GestureControl.AUTH_TYPE_GESTURE)) {
                            // The first gesture FidoIn is built with isTest true, which uses a
                            // fixed built-in code and opens no screen. This lets checkPolicy run
                            // before the user is asked for anything.
                            fidoIn = GestureControl.getInstance().assembleFidoIn(activity, regReqDetails, userName, true);
                            if (FidoAppSDK.getInstance().checkPolicy(activity, fidoIn).getStatus() == FidoStatus.SUCCESS) {
                                // Only after the policy check succeeds is the real gesture screen
                                // launched, with this thread blocked until the user finishes.
                                fidoIn = GestureControl.getInstance().assembleFidoIn(activity, regReqDetails, userName, false);
                            } else {
                                // A failed policy check reports false and returns before
                                // processAsync, so no registration is attempted.
                                callback.result(false);
                                return;
                            }
                        } else {
                            fidoIn = getFidoIn(regReqDetails);
                        }
                        FidoAppSDK.getInstance()
                                .processAsync(activity, fidoIn, new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                        if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                                            String regResp = fidoReInfo.getMfacResponse();
                                            final String regResult = FidoNet.getInstance().regSend(activity,
                                                    regResp, trxId, userName, phoneNumber, appId, type,
                                                    authType, rpId, jsonArr);
                                            if(isServerMessageValid(regResult)){
                                                // A valid reply whose raw text contains "uafRequest"
                                                // is treated as a further request to process. The
                                                // loading dialog is dismissed and hideDeregister
                                                // handles it on a new thread. The callback receives
                                                // no result in this branch.
                                                if(regResult.contains("uafRequest")){
                                                    FidoCallHelperAsync.dismissDialog();
                                                    hideDeregister(activity, regResult);
                                                }else{
                                                    callback.result(true);
                                                }
                                            }else{
                                                // A rejected regSend reply reports false.
                                                callback.result(false);
                                            }
                                        }else{
                                            callback.result(false);
                                        }
                                    }
                                });
                    }else{
                        // An invalid regReceive reply reports false without showing any gesture
                        // screen or calling the SDK.
                        callback.result(false);
                    }

                }
            }
        }).start();
    }


    /**
     * 注销
     * @param activity
     * @param userName
     * @param appId
     * @param trxId
     * @param type
     * @param authType
     * @param deviceId
     * @param from
     * @param callback
     */
    public void dereg(final Activity activity, final String userName, final String appId,
                      final String trxId, final String type, final String authType,
                      final String deviceId, final String from, final FidoResultCallback<Boolean> callback){
        // Deregisters one authenticator type. The request from receiveUafDreg goes straight to
        // getFidoIn with no gesture branch, and the result is just the SDK status. Nothing is sent
        // back to the server afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String deregReqDetails = FidoNet.getInstance().receiveUafDreg(activity, trxId,
                            userName, appId, type, deviceId, authType, from);
                    if(isServerMessageValid(deregReqDetails)){
                        FidoAppSDK.getInstance()
                                .processAsync(activity, getFidoIn(deregReqDetails), new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                        if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                                            callback.result(true);
                                        } else{
                                            callback.result(false);
                                        }
                                    }
                                });
                    }else{
                        callback.result(false);
                    }
                }
            }
        }).start();
    }



    /**
     *  全部注销
     * @param activity
     * @param userName 用户名
     * @param appId
     * @param trxId
     * @param authType
     * @param deviceId
     * @param from
     * @param callback
     */
    public void deregAll(final Activity activity, final String userName, final String appId,
                         final String trxId, final JSONArray authType, final String deviceId,
                         final String from, final FidoResultCallback<Boolean> callback) {
        // Same flow as dereg, except that the server request comes from deleteAll, which takes a
        // JSONArray of auth types instead of a single type.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String deregReqDetails = FidoNet.getInstance().deleteAll(activity, trxId,
                            userName, appId, deviceId, authType, from);
                    if(isServerMessageValid(deregReqDetails)){
                        FidoAppSDK.getInstance()
                                .processAsync(activity, getFidoIn(deregReqDetails), new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                        if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                                            callback.result(true);
                                        } else{
                                            callback.result(false);
                                        }
                                    }
                                });
                    }else{
                        callback.result(false);
                    }
                }
            }
        }).start();
    }



    /**
     * 全部注销接口 用于语音认证和人脸认证退出使用
     * @param activity
     * @param userName
     * @param appId
     * @param trxId
     * @param authType
     * @param deviceId
     * @param from
     * @param callback
     */
    public void deregAllForVoiceFace(final Activity activity, final String userName, final String appId,
                         final String trxId, final JSONArray authType, final String deviceId,
                         final String from, final FidoResultCallback<Boolean> callback) {
        // Unlike deregAll, the SDK is never called: the result is true as soon as the deleteAll
        // reply has statusCode 1200.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String deregReqDetails = FidoNet.getInstance().deleteAll(activity, trxId,
                            userName, appId, deviceId, authType, from);
                    if(isServerMessageValid(deregReqDetails)){
                        callback.result(true);
                    }else{
                        callback.result(false);
                    }
                }
            }
        }).start();
    }



    /**
     * 单独注销相应认证技术类型的接口 用于语音认证和人脸认证退出使用
     * @param activity
     * @param userName
     * @param appId
     * @param trxId
     * @param type
     * @param authType
     * @param deviceId
     * @param from
     * @param callback
     */
    public void deregForVoiceFace(final Activity activity, final String userName, final String appId,
                       final String trxId, final String type, final String authType,
                       final String deviceId, final String from,
                       final FidoResultCallback<Boolean> callback){
        // Server-only counterpart of dereg: receiveUafDreg's reply decides the result, and no
        // local SDK processing follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String deregReqDetails = FidoNet.getInstance().receiveUafDreg(activity, trxId,
                            userName, appId, type, deviceId, authType, from);
                    if(isServerMessageValid(deregReqDetails)){
                        callback.result(true);
                    }else{
                        callback.result(false);
                    }
                }
            }
        }).start();
    }

    /**
     *  检测支持的认证类型
     * @param activity
     * @param type
     * @param callback
     */
    public void checkLocalSupportType(final Activity activity, final FidoType type, final FidoResultCallback<Boolean> callback){
        // No server call is made here. The thread only wraps the SDK's own asynchronous support
        // check, and any non-success status maps to false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    FidoAppSDK.getInstance().checkSupportAsync(activity, type, new FidoCallback<FIDOReInfo>() {
                        @Override
                        public void onFidoProcess(FIDOReInfo fidoReInfo) {
                           if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                               callback.result(true);
                           }else{
                               callback.result(false);
                           }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 网络接口方式检测
     * @param activity
     * @param trxId
     * @param authType
     * @param transType
     * @param appId
     * @param callback
     */

    public void checkNetSupport(final Activity activity, final String trxId, final String authType,
                                final String transType, final String appId, final FidoResultCallback<FIDOReInfo> callback){
        // Fetches the server's device-capability request, then lets the SDK check it against a
        // fixed list of auth type codes and the given transType.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    String netSupResult = FidoNet.getInstance()
                            .deviceSupportV2CheckAll(activity, trxId, appId);
                    // Any parse failure, including a null or non-JSON reply, leaves uafRequest
                    // null, and the SDK check still runs with it.
                    String uafRequest = null;
                    try {
                        JSONObject object = new JSONObject(netSupResult);
                        uafRequest =  object.getString("uafRequest");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FidoIn fidoIn = new FidoIn();
                    fidoIn.setCheckDeviceAbilityServerResp(uafRequest);
                    // Fixed codes handed to the SDK as the auth types to check; "03" is the same
                    // value as GestureControl.AUTH_TYPE_GESTURE.
                    String types[] = {"00", "02", "03", "10", "11"};
                    fidoIn.setAuthType(types);
                    fidoIn.setTransType(transType);
                    FidoAppSDK.getInstance().checkNetSupportAsync(activity, fidoIn, new FidoCallback<FIDOReInfo>() {
                        @Override
                        public void onFidoProcess(FIDOReInfo fidoReInfo) {
                            // The FIDOReInfo is passed through unchanged whatever its status, so
                            // the caller must inspect it.
                            callback.result(fidoReInfo);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 通过serverMsg判断statusCode是否为1200
     *
     * @param serverMsg
     * @return
     */
    public static boolean isServerMessageValid(String serverMsg) {
        // serverMsg 为空时，直接返回
        if (TextUtils.isEmpty(serverMsg)) {
            return false;
        }
        // Starts as false, so any failed step below yields false.
        boolean isValid = false;
        JSONObject json = null;
        try {
            // Non-JSON text or a missing statusCode throws JSONException, which is logged and not
            // rethrown. For example, {"statusCode":1200} returns true and {"statusCode":1409}
            // returns false.
            json = new JSONObject(serverMsg);
            // 1200为success code
            if ((Integer) json.get("statusCode") == 1200)
                isValid = true;
        } catch (JSONException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return isValid;
    }

    /**
     * Single-method result sink for every async flow. Depending on the branch, it is invoked on
     * the worker thread or inside the SDK callback, and this class never posts it to the UI
     * thread.
     */
    public interface FidoResultCallback<T> {
        void result(T result);
    }
}
