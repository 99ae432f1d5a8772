/*
 * Runs FIDO-style operations against an MFAS server by pairing server round trips with the local
 * FidoAppSDK. Most flows follow the same path: send a first request through the shared
 * RequestController, accept the JSON reply only when its statusCode is 1200, turn its uafRequest
 * into a FidoIn, and run that through FidoAppSDK.process. Registration, authentication and
 * identification then post the local response back in a second request. Auth code "03" builds its
 * input through GestureManager instead, which shows a gesture screen and blocks until a password
 * or a back press arrives. Only a successful init passes the key, secret, policy ID and server URL
 * to RequestController. Each blocking method has an Async twin that starts a task only when a
 * listener is given.
 */
package com.ixdario.appsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.appsdk.async.AddUviTask;
import com.ixdario.appsdk.async.AuthenticationTask;
import com.ixdario.appsdk.async.CheckNetSupportTask;
import com.ixdario.appsdk.async.CheckSupportTask;
import com.ixdario.appsdk.async.CheckUserStatusTask;
import com.ixdario.appsdk.async.DeregisterAllTask;
import com.ixdario.appsdk.async.DeregisterTask;
import com.ixdario.appsdk.async.GetDeviceIDTask;
import com.ixdario.appsdk.async.IdentifyTask;
import com.ixdario.appsdk.async.InitTask;
import com.ixdario.appsdk.async.RegisterTask;
import com.ixdario.appsdk.commlib.api.FidoParam;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.appsdk.commlib.api.IGmrzAdapter;
import com.ixdario.appsdk.commlib.api.UACPlugin;
import com.ixdario.appsdk.direct.RequestController;
import com.ixdario.appsdk.direct.Settings;
import com.ixdario.appsdk.utils.Logger;
import com.ixdario.appsdk.utils.SignUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared object. The RequestController is static and GestureManager is one lazily created
 * instance, so every caller shares the server settings, the gesture lock and the re-registration
 * flag.
 */
public class FidoAppDirectSDK
{
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static FidoAppDirectSDK instance;
    
    /**
     * Key set of the adapter map passed to the last init whose map was non-empty. An init with a
     * null or empty map leaves the earlier set in place. Because it is the map's key view, it
     * follows any later changes to that map.
     */
    private Set<UACPlugin> uacPlugins;
    
    private static String TAG = "FidoAppDirectSDK";
    
    /**
     * Static, and created by the private constructor, which getInstance runs only once. Every
     * request method therefore sends through this one controller, and init installs its settings.
     */
    private static RequestController requestController;
    
    /** Whether the registration running now is the one repeat that a 1410 reply asked for */
    private boolean reRegistering;
    
    /** MFAS server base URL */
    private String urlMFAS = "https://mfas.example:8081/uap-proxy/uaf/v1";
    
    /**
     * Private, so instances come only from getInstance. The controller exists from here on, but it
     * receives settings from this class only when init succeeds.
     */
    private FidoAppDirectSDK()
    {
        requestController = new RequestController();
    }
    
    /**
     * Sets fidoType on the given FidoIn from a two-character auth code and returns the same
     * object: "00" gives FINGER, "01" IRIS, "02" FACE and "03" GESTURE. Any other code, for
     * example "10", returns the input unchanged, so it keeps whatever type it already had.
     */
    private FidoIn assignmentFidoTypeVal(FidoIn fidoIn, String authType)
    {
        FidoType fidoType = null;
        switch (authType)
        {
        case "00":
            fidoType = FidoType.FINGER;
            break;
        
        case "01":
            fidoType = FidoType.IRIS;
            break;
        
        case "02":
            fidoType = FidoType.FACE;
            break;
        case "03":
            fidoType = FidoType.GESTURE;
            break;
        default:
            return fidoIn;
        }
        
        fidoIn.fidoType = fidoType;
        return fidoIn;
    }
    
    /**
     * Extracts the uafRequest string from a server reply and passes it to the FidoIn builder. If
     * the reply is not JSON or has no uafRequest, the error is printed and null goes to setFidoIn
     * instead, so the result then depends on how the builder handles null.
     */
    private FidoIn getFidoIn(String responseServerResult)
    {
        String uafMessage = null;
        try
        {
            JSONObject serverJson = new JSONObject(responseServerResult);
            uafMessage = serverJson.getString("uafRequest");
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            uafMessage = null;
        }
        
        return FidoIn.Builder().setFidoIn(uafMessage);
    }
    
    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static FidoAppDirectSDK getInstance()
    {
        if (instance == null)
        {
            instance = new FidoAppDirectSDK();
        }
        return instance;
    }
    
    /**
     * Returns true only when the reply parses as JSON and its statusCode is an Integer equal to
     * 1200. For example, {"statusCode":1200} gives true. {"statusCode":"1200"} fails the cast and
     * gives false, as does a null or non-JSON reply; each of these is logged.
     */
    private static boolean isServerMessageValid(String responseServerResult)
    {
        boolean blResult = false;
        try
        {
            JSONObject serverObj = new JSONObject(responseServerResult);
            if ((Integer) serverObj.get("statusCode") == 1200)
            {
                blResult = true;
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
        }
        return blResult;
    }
    
    /**
     * Copies the registration flag from a check-user-status reply into userOpeningStatus and never
     * touches status. With statusCode 1200 it takes the first element of regStatus and re-parses
     * it as a JSON array, so that element may be a nested array or a string holding one. It then
     * reads that array's first element. For {"statusCode":1200,"regStatus":[["1"]]} the flag
     * becomes true, "0" makes it false, and any other value leaves it as it was.
     */
    private FIDOReInfo parseCheckUserStatusResp(String responseServerResult,
            FIDOReInfo fidoReInfo)
    {
        try
        {
            JSONObject serverObj = new JSONObject(responseServerResult);
            if (serverObj.getInt("statusCode") == 1200)
            {
                JSONArray regStatusArr = serverObj.getJSONArray("regStatus");
                JSONArray regStatusArrChild =
                        new JSONArray(regStatusArr.get(0).toString());
                String regStatus = regStatusArrChild.get(0).toString();
                if (regStatus.equals("0"))
                {
                    fidoReInfo.setUserOpeningStatus(false);
                }
                else if (regStatus.equals("1"))
                {
                    fidoReInfo.setUserOpeningStatus(true);
                }
            }
            // A reply with any other statusCode also returns here, so the flag keeps its previous
            // value.
            return fidoReInfo;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only after a JSONException, such as a missing regStatus or an empty array, and
        // that case counts as not opened.
        fidoReInfo.setUserOpeningStatus(false);
        return fidoReInfo;
    }
    
    /**
     * Asks the server which capabilities it supports for this device. It always offers the same
     * eight auth codes and two transaction types, whatever the caller asked for. It returns null
     * without contacting the server when local device info cannot be read. Unlike authentication,
     * it adds no deviceID to the device JSON.
     */
    private String requestServerCheckDevAbility(Activity context, String strTransNo,
            String strAppID)
    {
        JSONArray authTypeArr = new JSONArray();
        authTypeArr.put("00");
        authTypeArr.put("01");
        authTypeArr.put("02");
        authTypeArr.put("03");
        authTypeArr.put("10");
        authTypeArr.put("11");
        authTypeArr.put("12");
        authTypeArr.put("13");
        
        JSONArray transTypeArr = new JSONArray();
        transTypeArr.put("00");
        transTypeArr.put("01");
        
        JSONObject devJsonObj = getDeviceInfo(context);
        if (devJsonObj == null)
        {
            Log.e(TAG, "get devices JsonObj is null");
            return null;
        }
        
        return requestController.checkDeviceAbility(strTransNo,
                authTypeArr,
                transTypeArr,
                strAppID,
                devJsonObj);
    }
    
    /**
     * Sends the additional UVI for a transaction in one round trip, with no local authenticator
     * step. A non-empty reply with statusCode 1200 gives SUCCESS. An empty, unparsable or non-1200
     * reply gives PROTOCOL_ERROR with a fixed message, and the server's own description is
     * dropped.
     */
    public FIDOReInfo addUvi(String strTransNo, String strAdditionUvi)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        
        // 第一次请求服务器（注：将内容发送给服务器）
        String responseServerResult =
                requestController.receiveUafAddUviRquest(strTransNo, strAdditionUvi);

        // 处理服务器返回结果
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            fidoReInfo.setStatus(FidoStatus.SUCCESS);
        }
        else
        {
            fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR, "add vui error");
        }
        
        return fidoReInfo;
    }
    
    public void addUviAsync(String strTransNo, String strAdditionUvi,
            AddUviTask.IOnAddUviListener listener)
    {
        if (listener != null)
        {
            AddUviTask addUviTask = new AddUviTask(strTransNo, strAdditionUvi);
            addUviTask.setCallback(listener);
            // Runs with no Activity, because addUvi needs no device info or local step.
            addUviTask.execute();
        }
    }
    
    /**
     * Authenticates a user in two server rounds around one local authenticator step. Its result
     * depends on three things: the first reply, the local process outcome, and the second reply's
     * statusCode. On success, mfacResponse carries the server's userAuthInfo instead of the local
     * response.
     */
    public FIDOReInfo authentication(Activity context, String strUserName,
            String strAppID, String strTransNo, String strTransType,
            JSONArray authTypeArr, String strTransactionText)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        // Starting at FAILED means every early return reports FAILED, including a first reply that
        // is empty or not 1200.
        fidoReInfo.status = FidoStatus.FAILED;
        
        // 第一次请求服务器（注：将内容发送给服务器）
        // 获得设备认证类型
        JSONObject devJsonObj = getDeviceInfo(context);
        String deviceId = getDeviceID(context);
        // Both the device JSON and the derived ID are required, and each comes from its own
        // FidoAppSDK.getDeviceInfo call.
        if (devJsonObj == null || TextUtils.isEmpty(deviceId))
        {
            Log.e(TAG, "devices JsonObj or deviceID is null");
            return fidoReInfo;
        }
        
        try
        {
            // Adds the derived ID to the same object that both requests send. If the put fails,
            // the flow continues without the ID.
            devJsonObj.put("deviceID", deviceId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        String responseServerResult = requestController.receiveUafAuthReg(strTransNo,
                strUserName,
                strAppID,
                strTransType,
                authTypeArr,
                strTransactionText,
                devJsonObj);
        
        Logger.e(TAG, "Auth First : " + responseServerResult);
        
        FidoIn fidoInput = null;
        // 处理服务器返回结果
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            try
            {
                // Only the first auth code chooses the input path and the authenticator type.
                // Later entries in authTypeArr go to the server but not to the local step. Gesture
                // input comes from GestureManager, which blocks the calling thread until the
                // gesture screen delivers a password or the user backs out.
                if (authTypeArr.getString(0).equals("03"))
                {
                    fidoInput = GestureManager.getInstance().assembleFidoIn(context,
                            responseServerResult,
                            strUserName,
                            strTransactionText,
                            false);
                    
                    if (fidoInput == null)
                    {
                        // A null from GestureManager means no gesture password was obtained, so
                        // the method returns CANCELED and sends no second request.
                        return new FIDOReInfo().setStatus(FidoStatus.CANCELED);
                    }
                }
                else
                {
                    fidoInput = getFidoIn(responseServerResult);
                }
                
                fidoInput = assignmentFidoTypeVal(fidoInput, authTypeArr.getString(0));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
            // 认证，返回结果
            fidoReInfo = FidoAppSDK.getInstance().process(context, fidoInput);
            
            if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
            {
                return fidoReInfo;
            }
            
            // 第二次请求服务器，处理认证结果,并返回服务器是否认证成功（注：将内容发送给服务器）
            String userAuthInfo = fidoReInfo.getMfacResponse();
            
            // Posts the local authenticator response together with the same transaction number,
            // user, app, auth codes and device JSON as the first request.
            responseServerResult = requestController.sendUafAuthResp(userAuthInfo,
                    strTransNo,
                    strUserName,
                    strAppID,
                    authTypeArr,
                    strTransType,
                    devJsonObj);

            Logger.e(TAG, "Auth Second : " + responseServerResult);
            
            // Maps non-1200 replies as follows. 1409 becomes ADDUVI, with the server's additionuvi
            // value in mfacResponse. 3028 becomes WAIT_USER_ACTION, with exts in mfacResponse. Any
            // other code becomes PROTOCOL_ERROR with the server description. A reply that cannot
            // be parsed, or that lacks the field a branch reads, also ends as PROTOCOL_ERROR.
            if (!isServerMessageValid(responseServerResult))
            {
                try
                {
                    JSONObject serverObj = new JSONObject(responseServerResult);
                    if (serverObj.getInt("statusCode") == 1409)
                    {
                        fidoReInfo.status = FidoStatus.ADDUVI;
                        fidoReInfo.setMfacResponse(serverObj.getString("additionuvi"));
                    }
                    else if (serverObj.getInt("statusCode") == 3028)
                    {
                        fidoReInfo.status = FidoStatus.WAIT_USER_ACTION;
                        fidoReInfo.setMfacResponse(serverObj.getString("exts"));
                    }
                    else
                    {
                        fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR,
                                serverObj.getString("description"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    fidoReInfo.status = FidoStatus.PROTOCOL_ERROR;
                }
                return fidoReInfo;
            }
            
            fidoReInfo.status = FidoStatus.SUCCESS;
            // Cleared first so that a reply missing userAuthInfo ends as PROTOCOL_ERROR with no
            // mfacResponse, rather than still carrying the local authenticator response.
            fidoReInfo.setMfacResponse(null);
            try
            {
                String mfacInfo;
                JSONObject serverObj = new JSONObject(responseServerResult);
                mfacInfo = serverObj.getString("userAuthInfo");
                fidoReInfo.setMfacResponse(mfacInfo);
            }
            catch (Exception e)
            {
                fidoReInfo.status = FidoStatus.PROTOCOL_ERROR;
            }
        }
        
        return fidoReInfo;
    }
    
    public void authenticationAsync(Activity context, String strUserName,
            String strAppID, String strTransNo, String strTransType,
            JSONArray authTypeArr, String strTransactionText,
            AuthenticationTask.IOnAuthenticationListener listener)
    {
        if (listener != null)
        {
            AuthenticationTask authenticationTask = new AuthenticationTask(strUserName,
                    strAppID,
                    strTransNo,
                    strTransType,
                    authTypeArr,
                    strTransactionText);
            authenticationTask.setCallback(listener);
            authenticationTask.execute(context);
        }
    }
    
    /**
     * 检查终端与MFAS服务器认证类型是否匹配
     * 
     * @param context 本程序上下文
     * @param strTransNo 交易流水号
     * @param strAppID 应用ID
     * @param strTransType 交易类型
     * @param strAuthTypes 认证类型
     * @return 检查结果
     */
    public FIDOReInfo checkNetSupport(Activity context, String strTransNo,
            String strAppID, String strTransType, String[] strAuthTypes)
    {
        // Reduces the server reply to its uafRequest string. It becomes null when device info is
        // missing, the reply is not JSON, statusCode is not 1200 or uafRequest is absent. The
        // local check runs in every case and may receive that null.
        String checkDeviceAblResp =
                requestServerCheckDevAbility(context, strTransNo, strAppID);
        if (checkDeviceAblResp != null)
        {
            try
            {
                JSONObject serverObj = new JSONObject(checkDeviceAblResp);
                if (serverObj.getInt("statusCode") == 1200)
                {
                    checkDeviceAblResp = serverObj.getString("uafRequest");
                }
                else
                {
                    checkDeviceAblResp = null;
                }
            }
            catch (Exception e)
            {
                checkDeviceAblResp = null;
            }
        }
        
        // The caller's transaction type and auth codes go only to the local check. The server
        // request always used the fixed lists from requestServerCheckDevAbility.
        FidoIn fidoIn = new FidoIn();
        fidoIn.setTransType(strTransType);
        fidoIn.setAuthType(strAuthTypes);
        fidoIn.setCheckDeviceAbilityServerResp(checkDeviceAblResp);
        return FidoAppSDK.getInstance().checkNetSupport(context, fidoIn);
    }
    
    public void checkNetSupportAsync(Activity context, String strTransNo,
            String strAppID, String strTransType, String[] strAuthTypes,
            CheckNetSupportTask.IOnCheckNetSupportListener listener)
    {
        if (listener != null)
        {
            CheckNetSupportTask checkNetSupportTask = new CheckNetSupportTask(
                    strTransNo,
                    strAppID,
                    strTransType,
                    strAuthTypes);
            checkNetSupportTask.setCallback(listener);
            checkNetSupportTask.execute(context);
        }
    }
    
    /**
     * Maps a two-character code to a FidoType for the local capability check, using the same table
     * as assignmentFidoTypeVal. An unrecognised code reaches FidoAppSDK.checkSupport as null.
     */
    public FIDOReInfo checkSupport(Activity context, String strFidoCodeType)
    {
        FidoType fidoCodeType = null;
        switch (strFidoCodeType)
        {
        case "00":
            fidoCodeType = FidoType.FINGER;
            break;
        
        case "01":
            fidoCodeType = FidoType.IRIS;
            break;
        
        case "02":
            fidoCodeType = FidoType.FACE;
            break;
        case "03":
            fidoCodeType = FidoType.GESTURE;
            break;
        default:
            break;
        }
        return FidoAppSDK.getInstance().checkSupport(context, fidoCodeType);
    }
    
    public void checkSupportAsync(Activity context, String strFidoCodeType,
            CheckSupportTask.IOnCheckSupportListener listener)
    {
        if (listener != null)
        {
            CheckSupportTask checkSupportTask = new CheckSupportTask(strFidoCodeType);
            checkSupportTask.setCallback(listener);
            checkSupportTask.execute(context);
        }
    }
    
    /**
     * Asks the server whether the user is registered for one transaction type and one auth code,
     * and sends the device info looked up with the derived device ID. The answer comes back in two
     * flags: netStatus, which is false when the reply is empty, and userOpeningStatus, set by
     * parseCheckUserStatusResp. The status field stays FAILED on every path.
     */
    public FIDOReInfo checkUserStatus(Activity context, String strUserName,
            String strAppID, String strTransNo, String strTransType, String strAuthType)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        fidoReInfo.status = FidoStatus.FAILED;
        
        try
        {
            JSONObject devJsonObj = getOldDeviceInfo(context);
            if ((devJsonObj == null))
            {
                Logger.e(TAG, "get devices JsonObj is null");
                return fidoReInfo;
            }
            
            JSONArray transTypeArr = new JSONArray();
            transTypeArr.put(0, strTransType);
            JSONArray authTypeArr = new JSONArray();
            authTypeArr.put(0, strAuthType);
            
            String responseServerResult = requestController.checkUserStatus(strTransNo,
                    strUserName,
                    strAppID,
                    transTypeArr,
                    authTypeArr,
                    devJsonObj);
            if (TextUtils.isEmpty(responseServerResult))
            {
                fidoReInfo.setNetStatus(false);
            }
            else
            {
                fidoReInfo.setNetStatus(true);
                fidoReInfo = parseCheckUserStatusResp(responseServerResult, fidoReInfo);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return fidoReInfo;
    }
    
    public void checkUserStatusAsync(Activity context, String strUserName,
            String strAppID, String strTransNo, String strTransType, String strAuthType,
            CheckUserStatusTask.IOnCheckUserStatusListener listener)
    {
        if (listener != null)
        {
            CheckUserStatusTask checkUserStatusTask = new CheckUserStatusTask(strUserName,
                    strAppID,
                    strTransNo,
                    strTransType,
                    strAuthType);
            checkUserStatusTask.setCallback(listener);
            checkUserStatusTask.execute(context);
        }
    }
    
    /**
     * Removes one registration. The server builds a deregistration request for this device ID and
     * auth code, and the local process step applies it. There is no second request, so the process
     * result, success or not, is what the caller gets.
     */
    public FIDOReInfo deregister(Activity context, String strUserName, String strAppID,
            String strTransNo, String strTransType, String strAuthType)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        fidoReInfo.status = FidoStatus.FAILED;
        
        String deviceId = getDeviceID(context);
        if (TextUtils.isEmpty(deviceId))
        {
            Logger.e(TAG, "Can not get deviceID");
            return fidoReInfo;
        }
        
        // 第一次请求服务器（注：将内容发送给服务器）
        String responseServerResult = requestController.receiveUafDreg(strTransNo,
                strUserName,
                strAppID,
                strTransType,
                deviceId,
                strAuthType,
                "00");
        
        // 处理服务器返回结果
        FidoIn fidoInput = null;
        // Any reply that is not valid, including an empty one, becomes PROTOCOL_ERROR. It carries
        // the server's description when the reply parses and has one. Otherwise it carries the
        // text "JSONException", because parsing null, empty or malformed text, or reading a
        // missing description, throws.
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            // 注销，返回结果
            fidoInput = getFidoIn(responseServerResult);
            fidoReInfo = FidoAppSDK.getInstance().process(context, fidoInput);
            
            if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
            {
                return fidoReInfo;
            }
            
        }
        else
        {
            try
            {
                JSONObject serverObj = new JSONObject(responseServerResult);
                fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR,
                        serverObj.getString("description"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR, "JSONException");
                return fidoReInfo;
            }
        }
        
        return fidoReInfo;
    }
    
    /**
     * Follows the same two-step pattern as deregister, but covers every auth code in authTypeArr
     * and sends no transaction type. Failure replies are handled exactly as in deregister.
     */
    public FIDOReInfo deregisterAll(Activity context, String strUserName,
            String strAppID, String strTransNo, JSONArray authTypeArr)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        fidoReInfo.status = FidoStatus.FAILED;
        
        String deviceId = getDeviceID(context);
        if (TextUtils.isEmpty(deviceId))
        {
            Logger.e(TAG, "Can not get deviceID");
            return fidoReInfo;
        }
        
        // 第一次请求服务器（注：将内容发送给服务器）
        String responseServerResult = requestController.receiveUafDregAll(strTransNo,
                strUserName,
                strAppID,
                deviceId,
                authTypeArr,
                "00");
        
        // 处理服务器返回结果
        FidoIn fidoInput = null;
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            // 注销，返回结果
            fidoInput = getFidoIn(responseServerResult);
            fidoReInfo = FidoAppSDK.getInstance().process(context, fidoInput);
            
            if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
            {
                return fidoReInfo;
            }
            
        }
        else
        {
            try
            {
                JSONObject serverObj = new JSONObject(responseServerResult);
                fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR,
                        serverObj.getString("description"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR, "JSONException");
                return fidoReInfo;
            }
        }
        
        return fidoReInfo;
    }
    
    public void deregisterAllAsync(Activity context, String strUserName,
            String strAppID, String strTransNo, JSONArray authTypeArr,
            DeregisterAllTask.IOnDeregisterAllListener listener)
    {
        if (listener != null)
        {
            DeregisterAllTask deregisterAllTask = new DeregisterAllTask(strUserName,
                    strAppID,
                    strTransNo,
                    authTypeArr);
            deregisterAllTask.setCallback(listener);
            deregisterAllTask.execute(context);
        }
    }
    
    public void deregisterAsync(Activity context, String strUserName, String strAppID,
            String strTransNo, String strTransType, String strAuthType,
            DeregisterTask.IOnDeregisterListener listener)
    {
        if (listener != null)
        {
            DeregisterTask deregisterTask = new DeregisterTask(strUserName,
                    strAppID,
                    strTransNo,
                    strTransType,
                    strAuthType);
            deregisterTask.setCallback(listener);
            deregisterTask.execute(context);
        }
    }
    
    /**
     * Derives the device ID as the MD5 digest of the device-info JSON text. The ID therefore stays
     * the same only while FidoAppSDK reports identical JSON, key order included. Returns null when
     * device info cannot be read.
     */
    public String getDeviceID(Activity context)
    {
        FIDOReInfo fidoReInfo = FidoAppSDK.getInstance().getDeviceInfo(context);
        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS)
        {
            // 设备信息的MD5摘要作为设备ID
            return SignUtil.getMD5Digest(fidoReInfo.getDeviceInfo().toString());
        }
        return null;
    }
    
    public void getDeviceIDAsync(Activity context,
            GetDeviceIDTask.IOnGetDeviceIDListener listener)
    {
        if (listener != null)
        {
            GetDeviceIDTask getDeviceIDTask = new GetDeviceIDTask();
            getDeviceIDTask.setCallback(listener);
            // The task takes no arguments apart from the Activity passed to execute.
            getDeviceIDTask.execute(context);
        }
    }
    
    /**
     * Returns the device-info JSON from FidoAppSDK, or null on failure. Callers such as
     * authentication add fields to the returned object.
     */
    public JSONObject getDeviceInfo(Activity context)
    {
        FIDOReInfo fidoReInfo = FidoAppSDK.getInstance().getDeviceInfo(context);
        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS)
        {
            return fidoReInfo.getDeviceInfo();
        }
        return null;
    }
    
    /**
     * Fetches device info through the overload that takes the ID from getDeviceID, which means two
     * device-info lookups per call. When the first lookup fails, a null ID is passed through.
     */
    public JSONObject getOldDeviceInfo(Activity context)
    {
        FIDOReInfo fidoReInfo =
                FidoAppSDK.getInstance().getDeviceInfo(context, getDeviceID(context));
        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS)
        {
            return fidoReInfo.getDeviceInfo();
        }
        return null;
    }
    
    /**
     * Identifies a user in two rounds without sending device info. The first request carries only
     * the transaction, app and auth code. The card name and number are attached to the local
     * FidoIn, and the local response goes back in a second request. Any second reply that is not
     * 1200 becomes PROTOCOL_ERROR, with the server description when it can be read; no status
     * codes get special handling.
     */
    public FIDOReInfo identify(Activity context, String strAppID, String strTransNo,
            String strUserName, String strAuthType, String strCardName, String strCardNo)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        fidoReInfo.status = FidoStatus.FAILED;
        
        // 第一次请求服务器（注：将内容发送给服务器）
        String responseServerResult = requestController.receiveUafIdentifyRquest(strTransNo,
                strAppID,
                strAuthType);
        
        Logger.e(TAG, "identify First : " + responseServerResult);
        
        // 处理服务器返回结果
        FidoIn fidoInput = null;
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            fidoInput = getFidoIn(responseServerResult);
            fidoInput.setCardName(strCardName);
            fidoInput.setCardNo(strCardNo);
            fidoReInfo = FidoAppSDK.getInstance().process(context, fidoInput);
            Logger.e(TAG, "fidoReInfo process : " + fidoReInfo.toString());
            
            if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
            {
                return fidoReInfo;
            }
            // 第二次请求服务器，处理认证结果,并返回服务器是否认证成功（注：将内容发送给服务器）
            String userAuthInfo = fidoReInfo.getMfacResponse();
            
            responseServerResult = requestController.sendUafIdentifyResponse(userAuthInfo,
                    strAppID,
                    strTransNo,
                    strUserName,
                    strAuthType);
            Logger.e(TAG, "identify Second : " + responseServerResult);
            
            if (!isServerMessageValid(responseServerResult))
            {
                try
                {
                    JSONObject serverObj = new JSONObject(responseServerResult);
                    fidoReInfo.setReInfo(FidoStatus.PROTOCOL_ERROR,
                            serverObj.getString("description"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    fidoReInfo.status = FidoStatus.PROTOCOL_ERROR;
                }
                return fidoReInfo;
            }
            
            // The result keeps the mfacResponse from the local step, and the body of the second
            // reply is never read.
            fidoReInfo.status = FidoStatus.SUCCESS;
        }
        
        return fidoReInfo;
    }
    
    public void identifyAsync(Activity context, String strAppID, String strTransNo,
            String strUserName, String strAuthType, String strCardName, String strCardNo,
            IdentifyTask.IOnIdentifyListener listener)
    {
        if (listener != null)
        {
            IdentifyTask identifyTask = new IdentifyTask(strAppID,
                    strTransNo,
                    strUserName,
                    strAuthType,
                    strCardName,
                    strCardNo);
            identifyTask.setCallback(listener);
            identifyTask.execute(context);
        }
    }
    
    /**
     * Builds the server Settings from the key, secret, policy ID and base URL, then initialises
     * the local SDK with the plugin adapters.
     */
    public FIDOReInfo init(Activity context, FidoParam fidoParam,
            Map<UACPlugin, IGmrzAdapter> uacAdapterList, String strKey, String strSecret,
            String strPolicyID)
    {
        Settings settings = new Settings();
        settings.cloudKey = strKey;
        settings.cloudSecret = strSecret;
        settings.policyID = strPolicyID;
        // A "fido_server" entry in the app's "config" preferences overrides the base URL
        settings.urlMFAS = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("fido_server", urlMFAS);
        
        if(uacAdapterList != null && uacAdapterList.size() > 0)
        {
            uacPlugins = uacAdapterList.keySet();
        }
        
        FIDOReInfo fidoReInfo =
                FidoAppSDK.getInstance().initFido(context, fidoParam, uacAdapterList);
        
        // Settings reach RequestController only after initFido succeeds, so a failed init leaves
        // the controller with whatever settings it had before.
        if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
        {
            return fidoReInfo;
        }
        requestController.setUrlMFAS(settings);
        
        return fidoReInfo;
    }
    
    public void initAsync(Activity context, FidoParam fidoParam,
            Map<UACPlugin, IGmrzAdapter> uacAdapterList, String strKey, String strSecret,
            String strPolicyID, InitTask.IOnInitListener listener)
    {
        if (listener != null)
        {
            InitTask initTask = new InitTask(fidoParam,
                    uacAdapterList,
                    strKey,
                    strSecret,
                    strPolicyID);
            initTask.setCallback(listener);
            initTask.execute(context);
        }
    }
    
    /**
     * Registers an authenticator in two server rounds around the local process step. Gesture
     * registration adds a policy pre-check and a blocking prompt. One 1410 reply to the second
     * request restarts the whole flow once.
     */
    public FIDOReInfo register(Activity context, String strAppID, String strTransNo,
            String strUserName, String strTransType, String strAuthType, String strOpType)
    {
        FIDOReInfo fidoReInfo = new FIDOReInfo();
        fidoReInfo.status = FidoStatus.FAILED;
        
        // 第一次请求服务器（注：将内容发送给服务器）
        // 获得设备认证类型
        JSONObject devJsonObj = getOldDeviceInfo(context);
        if ((devJsonObj == null))
        {
            return fidoReInfo;
        }
        
        String responseServerResult = requestController.receiveUafRegRquest(strTransNo,
                strUserName,
                strAppID,
                strTransType,
                strAuthType,
                strOpType,
                devJsonObj);

        Logger.e(TAG, "Register First : " + responseServerResult);
        FidoIn fidoInput = null;
        // 处理服务器返回结果
        if (!TextUtils.isEmpty(responseServerResult)
                && isServerMessageValid(responseServerResult))
        {
            // Gesture registration runs two passes. The first builds input without showing the
            // gesture screen and only checks policy, returning NO_MATCH if that check fails. The
            // second shows the screen and blocks until GestureManager receives a password or a
            // back press.
            if (strAuthType.equals("03"))
            {
                // 手势预验证
                FidoIn fidoInputTemp = GestureManager.getInstance()
                        .assembleFidoIn(context,
                                responseServerResult,
                                strUserName,
                                "",
                                true);
                if (FidoAppSDK.getInstance()
                        .checkPolicy(context, fidoInputTemp)
                        .getStatus() != FidoStatus.SUCCESS)
                {
                    return new FIDOReInfo().setStatus(FidoStatus.NO_MATCH);
                }
    
                // 预验证通过后才拿到手势FidoIn
                fidoInput = GestureManager.getInstance()
                        .assembleFidoIn(context,
                                responseServerResult,
                                strUserName,
                                "",
                                false);
    
                // Null means no password was given, no gesture screen is configured, or the reply
                // could not be parsed. Registration stops as CANCELED before process runs.
                if (fidoInput == null)
                {
                    return new FIDOReInfo().setStatus(FidoStatus.CANCELED);
                }
            }
            else
            {
                fidoInput = getFidoIn(responseServerResult);
            }
            
            // 注册，返回结果
            fidoReInfo =
                    FidoAppSDK.getInstance()
                            .process(context,
                                    assignmentFidoTypeVal(fidoInput, strAuthType));
            
            if (fidoReInfo.getStatus() != FidoStatus.SUCCESS)
            {
                return fidoReInfo;
            }
            
            Logger.e(TAG, "responseUac.getMfacResponse() : " + fidoReInfo.getMfacResponse());
            
            // 第二次请求服务器，处理认证结果,并返回服务器是否认证成功（注：将内容发送给服务器）
            String userAuthInfo = fidoReInfo.getMfacResponse();
            // Sends the local response with an empty string argument and the device JSON from the
            // first request. Success depends only on the 1200 check of this reply.
            String server_response_second = requestController.sendUafRegResponse(
                    userAuthInfo,
                    strTransNo,
                    strUserName,
                    "",
                    strAppID,
                    strTransType,
                    strAuthType,
                    strOpType,
                    devJsonObj);

            Logger.e(TAG, "server_response_second: " + server_response_second);
            if (!isServerMessageValid(server_response_second))
            {
                try
                {
                    JSONObject jsonCode = new JSONObject(server_response_second);
                    // A 1410 reply restarts registration once. The flag is set, register runs
                    // again from its first request (prompting again for a gesture when strAuthType
                    // is "03"), then the flag is cleared and the inner result is returned. For
                    // example, if the inner call also gets 1410, it sees the flag set and returns
                    // PROTOCOL_ERROR, and the outer call passes that up. The flag is an instance
                    // field, so all callers of the shared object share it.
                    if (jsonCode.getInt("statusCode") == 1410 && !reRegistering)
                    {
                        // 返回1410时重新发起注册，只重新发起一次
                        reRegistering = true;
                        FIDOReInfo again = register(context,
                                strAppID,
                                strTransNo,
                                strUserName,
                                strTransType,
                                strAuthType,
                                strOpType);
                        reRegistering = false;
                        return again;
                    }
                    else
                    {
                        // Other codes, and a reply that cannot be parsed, become PROTOCOL_ERROR
                        // without the server description.
                        fidoReInfo.status = FidoStatus.PROTOCOL_ERROR;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    fidoReInfo.status = FidoStatus.PROTOCOL_ERROR;
                }
                return fidoReInfo;
            }
            
            // mfacResponse still holds the local authenticator response, whereas authentication
            // replaces it with the server's userAuthInfo.
            fidoReInfo.status = FidoStatus.SUCCESS;
        }
        
        return fidoReInfo;
    }
    
    public void registerAsync(Activity context, String strAppID, String strTransNo,
            String strUserName, String strTransType, String strAuthType, String strOpType,
            RegisterTask.IOnRegisterListener listener)
    {
        if (listener != null)
        {
            RegisterTask registerTask = new RegisterTask(strAppID,
                    strTransNo,
                    strUserName,
                    strTransType,
                    strAuthType,
                    strOpType);
            registerTask.setCallback(listener);
            registerTask.execute(context);
        }
    }
    
    /**
     * Set target base url
     * 
     * @param urlMFAS
     */
    public void setTargetBaseURL(String urlMFAS)
    {
        // The stored URL is read only by a later init, and there only as the fallback when
        // preferences give no override. Calling this after init does not change where requests go.
        this.urlMFAS = urlMFAS;
    }
}
