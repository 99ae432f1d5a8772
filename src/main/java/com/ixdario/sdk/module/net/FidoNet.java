package com.ixdario.sdk.module.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.sdk.utils.HttpServerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求结构体
 */
public class FidoNet extends FidoData {
    /**
     * Instance field used only as the log tag.
     */
    private String TAG= FidoNet.class.getSimpleName();

    /**
     * Private so that the only instance is the holder's.
     */
    private FidoNet(){}
    /**
     * 单列模式
     * @return 单列 FidoNet
     */
    public static FidoNet getInstance(){
        return FidoNetHolder.instance;
    }

    /**
     * Holder idiom: the instance is created lazily on first getInstance and class loading makes it
     * thread safe. The shared isSecret field means concurrent calls with different URLs can still
     * race.
     */
    static class FidoNetHolder {
        private static final FidoNet instance = new FidoNet();

        private FidoNetHolder(){}
    }

    /**
     * Each gen method returns null on JSONException after logging, so the post method then
     * receives a null body.
     */
    private String genAdduvi(Activity activity,String transNo,String additionUvi){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("additionuvi", additionUvi);
            // Must be called after getUrl has set isSecret; the public callers evaluate getUrl
            // first in the argument list.
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"新增指纹:"+e.getMessage());
            return null;
        }
    }

    private String genAuthReceive(Activity activity, String transNo, String userName, String appID, String deviceID,
                                  String transType, JSONArray jsonArray, String transactionText){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("deviceID", deviceID)
                    .put("transType", transType)
                    .put("authType", jsonArray)
                    .put("transactionText", transactionText);
            // authType here is a JSON array, unlike the register and single-delete requests where
            // it is a single string.
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"认证发起:"+e.getMessage());
            return null;
        }
    }

    private String genAuthSend(Activity activity, String uafResponse, String transNo, String userName, String appID,
                               JSONArray jsonArray, String transType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("authType", jsonArray)
                    .put("transType", transType);
            // The uafResponse goes in the outer envelope, not inside context.
            return getSendMessage(activity, jsonObject, uafResponse);
        } catch (JSONException e) {
            Log.e(TAG,"认证完成:"+e.getMessage());
            return null;
        }
    }

    private String genDelete(Activity activity, String transNo, String userName, String appID, String transType,
                             String deviceID, String authType, String from){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("deviceID", deviceID)
                    .put("authType", authType)
                    .put("from", from);
            // Single-delete sends authType as one string, while deleteAll sends an array.
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"注销单个:"+e.getMessage());
            return null;
        }
    }

    private String genDeleteAll(Activity activity, String transNo, String userName, String appID,
                                String deviceID, JSONArray jsonArray, String from){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("deviceID", deviceID)
                    .put("authType", jsonArray)
                    .put("from", from);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"注销全部:"+e.getMessage());
            return null;
        }
    }

    private String genDeviceList(Activity activity, String transNo, String userName,
                                 String appID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"设备查询:"+e.getMessage());
            return null;
        }
    }

    private String genDeviceSupport(Activity activity, String transNo, JSONArray jsonArray,
                                    String appID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("authType", jsonArray)
                    .put("appID", appID);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"能力支持查询:"+e.getMessage());
            return null;
        }
    }

    private String genDeviceSupportV2(Activity activity, String transNo, JSONArray authTypeJson,
                                      JSONArray transTypeJson, String appID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("authType", authTypeJson)
                    .put("transType", transTypeJson)
                    .put("appID", appID);
            // The authType and transType values are arrays in this version of the query.
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"能力支持查询V2:"+e.getMessage());
            return null;
        }
    }

    private String genRealAuthReceive(Activity activity, String transNo, String appID, String authType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("appID", appID)
                    .put("authType", authType);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"实名认证发起:"+e.getMessage());
            return null;
        }
    }

    private String genRealAuthSend(Activity activity, String uafResponse, String transNo, String userName,
                                   String authType, String appID){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("authType", authType)
                    .put("appID", appID);
            return  getSendMessage(activity, jsonObject, uafResponse);
        } catch (JSONException e) {
            Log.e(TAG,"实名认证完成:"+e.getMessage());
            return null;
        }
    }

    private String genRegReceive(Activity activity, String transNo, String userName, String appID, String deviceID,
                                 String transType, String authType){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("deviceID", deviceID)
                    .put("transType", transType)
                    .put("authType", authType);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"注册发起:"+e.getMessage());
            return null;
        }
    }

    private String genRegSend(Activity activity, String uafResponse, String transNo, String userName, String mobile,
                              String appID, String transType, String authType, String opType,
                              JSONObject cloudKey){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("mobile", mobile)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("opType", opType)
                    .put("devices", cloudKey);
            // The cloudKey object is sent under the key "devices", not "cloudKey".
            return getSendMessage(activity, jsonObject, uafResponse);
        } catch (JSONException e) {
            Log.e(TAG,"注册完成:"+e.getMessage());
            return null;
        }
    }

    private String genRegStatus(Activity activity, String transNo, String userName, String appID,
                                JSONArray transTypeJson, String deviceID, JSONArray authTypeJson){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transTypeJson)
                    .put("deviceID", deviceID)
                    .put("authType", authTypeJson);
            return getReceiveMessage(activity, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG,"开通状态查询:"+e.getMessage());
            return null;
        }
    }

    /**
     * 新增指纹
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param additionUvi  新增指纹信息
     * @return  json
     */
    public String adduvi(Activity activity,String transNo,String additionUvi){
        // Java evaluates arguments left to right, so getUrl sets isSecret before genAdduvi builds
        // the body.
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/adduvi",genAdduvi(activity,transNo,additionUvi));
    }

    /**
     * 认证发起
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要 注册发起：00
     *                 手机号 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00
     *                 不需要 设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param appID appID  在PP上申请的AppId
     *                   新增指纹：00	后台自定义
     *                   认证发起：00	不需要
     *                   认证完成：00	不需要
     *                   注册发起：00	不需要
     *                   注册完成：00	不需要
     *                   注销单个：00	不需要
     *                   注销全部：00	不需要
     *                   设备支持查询：00	必要
     *                   设备查询：00	不需要
     *                   开通状态查询：00	不需要
     *                   实名认证发起：00	不需要
     *                   实名认证完成：00	不需要
     * @param deviceID  设备ID
     * @param transType  认证发起：00	交易类型 注册发起：00	交易类型 开通状态查询：00	交易类型
     * @param jsonArray  交易类型
     *                 认证发起：00	认证类型数组(交易类型为11时传多个类型) 注册发起：00	认证类型 开通状态查询：00	认证类型
     * @param transactionText  交易信息
     * @return  json
     */
    public String authReceive(Activity activity,String transNo,String userName, String appID,String deviceID,
                              String transType,JSONArray jsonArray,String transactionText){
        // The URL argument is evaluated before the body, which keeps isSecret current for signing.
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/auth/receive",genAuthReceive(activity,transNo,userName,appID,deviceID,transType,jsonArray,transactionText));
    }


    /**
     * 认证完成
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param uafResponse UAF协议 接收放从服务器接收的数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888
     *                认证完成：00	不需要 注册发起：00 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义
     *                设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 用户名 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要 注册发起：00	手机号 注册完成：00	不需要 注销单个：00	后台自定义
     *                 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param appID appID  在PP上申请的AppId
     *                   新增指纹：00	后台自定义
     *                   认证发起：00	不需要
     *                   认证完成：00	不需要
     *                   注册发起：00	不需要
     *                   注册完成：00	不需要
     *                   注销单个：00	不需要
     *                   注销全部：00	不需要
     *                   设备支持查询：00	必要
     *                   设备查询：00	不需要
     *                   开通状态查询：00	不需要
     *                   实名认证发起：00	不需要
     *                   实名认证完成：00	不需要
     * @param jsonArray 认证类型数组(交易类型为11时传多个类型) 认证类型 注册发起：00	认证类型
     *
     * @param transType 交易类型 认证完成：00	交易类型 注册完成：00	交易类型
     * @return 服务器返回信息
     */
    public String authSend(Activity activity,String uafResponse,String transNo,String userName, String appID,
                           JSONArray jsonArray,String transType){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/auth/send",genAuthSend(activity,uafResponse,transNo,userName,appID,jsonArray,transType));
    }


    /**
     * 注册发起
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 注册发起：00
     *                不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName  用户名 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要
     *                 注册发起：00	手机号 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00
     *                 后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要
     *                 实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param deviceID  设备ID
     * @param appID appID  在PP上申请的AppId
     * @param transType  交易类型
     * @param authType   认证类型
     * @return 服务器返回信息
     */
    public String regReceive(Activity activity,String transNo,String userName, String appID,
                             String deviceID,String transType,String authType){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/receive",genRegReceive(activity,transNo,userName,appID,deviceID,transType,authType));
    }


    /**
     * 注册完成
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据 新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	不需要
     *                 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888
     *                  实名认证完成：00	不需要
     * @param uafResponse 认证信息  UAF协议 发送到服务器的信息
     *                   新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要 注销单个：00	后台自定义
     *                    注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param transNo 注册完成：00	不需要 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要 注销单个：00	后台自定义
     *                注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要
     *                实名认证发起：00	不需要 实名认证完成：00	不需要
     * @param mobile 新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	手机号 注册完成：00	手机号 注销单个：00	后台自定义
     *               注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要
     *               实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param appID  新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00 	不需要 注册发起：00 	不需要 注册完成：00	不需要 注销单个：00	不需要
     *                注销全部：00	不需要 设备支持查询：00	必要 设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	不需要
     *                实名认证完成：00	不需要
     * @param transType 注册完成：00	交易类型
     * @param authType 注册完成：00	认证类型
     * @param opType  注册完成：00	操作类型
     * @param cloudKey 注册完成：00	必要云密版数据
     * @return 服务器返回信息
     */
    public String regSend(Activity activity,String uafResponse, String transNo,String userName, String mobile,
                          String appID,String transType,String authType, String opType, JSONObject cloudKey){
        // The body is built after getUrl, which decides whether the license block is added.
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/send",genRegSend(activity,uafResponse,transNo,userName,mobile,appID,transType,authType,opType,cloudKey));
    }


    /**
     * 开通状态查询
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要 注册完成：00
     *                不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要
     *                开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 手机号 认证发起：00	手机号 注册发起：00	手机号 开通状态查询：00	手机号 实名认证发起：00	手机号
     * @param appID  appID  在PP上申请的AppId  新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要
     *                注册发起：00 	不需要 注册完成：00	不需要 注销单个：00	不需要 注销全部：00	不需要 设备支持查询：00	必要
     *                设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	不需要 实名认证完成：00	不需要
     * @param transTypeJson 交易类型 认证发起：00	交易类型 注册发起：00	交易类型 开通状态查询：00	交易类型
     * @param deviceID  设备ID
     * @param authTypeJson 认证类型 认证发起：00	认证类型数组 注册发起：00	认证类型 开通状态查询：00	认证类型
     * @return 服务器返回信息
     */
    public String regStatus(Activity activity,String transNo,String userName, String appID,
                            JSONArray transTypeJson, String deviceID,JSONArray authTypeJson){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/status",genRegStatus(activity,transNo,userName,appID,transTypeJson,deviceID,authTypeJson));
    }


    /**
     * 注销单个
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要
     *                开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要 注册发起：00	手机号
     *                 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要开通状态查询：00	不需要
     *                 实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param appID appID  在PP上申请的AppId
     *                新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要
     *                开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param transType   交易类型  注销单个：00	必要 注销全部：00	必要
     * @param deviceID   设备ID
     * @param authType   认证类型  注销单个：00	必要
     * @param from  来源类型   注销单个：00	必要 注销全部：00	必要
     * @return   服务器返回信息
     */
    public String receiveUafDreg(Activity activity,String transNo,String userName, String appID,
                                 String transType,String deviceID,String authType,String from){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/delete",genDelete(activity,transNo,userName,appID,transType,deviceID,authType,from));
    }


    /**
     * 注销全部
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要  注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要 设备查询：00	不需要
     *                开通状态查询：00	不需要 实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 手机号 注销单个：00	后台自定义 注销全部：00	后台自定义认证发起：00	手机号 注册发起：00	手机号
     * @param appID appID  在PP上申请的AppId
     *                新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要 注册发起：00	不需要  注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义设备支持查询：00	不需要 设备查询：00	不需要 开通状态查询：00	不需要
     *                实名认证发起：00	8888 实名认证完成：00	不需要
     * @param deviceID 设备ID
     * @param jsonArray 认证类型  注销全部：00	必要
     * @param from 来源类型
     * @return  服务器返回信息
     */
    public String deleteAll(Activity activity,String transNo,String userName, String appID,
                            String deviceID,JSONArray jsonArray,String from){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/reg/deleteall",genDeleteAll(activity,transNo,userName,appID,deviceID,jsonArray,from));
    }

    /**
     * 设备查询
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	后台自定义 注销全部：00	后台自定义  设备支持查询：00	不需要 设备查询：00	不需要
     *                开通状态查询：00	不需要 实名认证发起：00	8888 实名认证完成：00	不需要
     * @param userName 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要 注册发起：00	手机号
     *                 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                 设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	手机号 实名认证完成：00	不需要
     * @param appID appID  在PP上申请的AppId
     *                 新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00 	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                  注销单个：00	不需要 注销全部：00	不需要 设备支持查询：00	必要 设备查询：00	不需要
     *                  开通状态查询：00	不需要 实名认证发起：00	不需要 实名认证完成：00	不需要
     * @return 服务器返回信息
     */
    public String deviceList(Activity activity,String transNo,String userName, String appID){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/device/list",genDeviceList(activity,transNo,userName,appID));
    }

    /**
     * 能力支持查询
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param jsonArray 认证类型
     * @param appID appID  在PP上申请的AppId 新增指纹：00	后台自定义
     *                认证发起：00	不需要 认证完成：00 	不需要 注册发起：00	不需要 注册完成：00	不需要
     *                注销单个：00	不需要注销全部：00	不需要 设备支持查询：00	必要 设备查询：00	不需要
     *                开通状态查询：00	不需要 实名认证发起：00	不需要 实名认证完成：00	不需要
     * @return 服务器返回信息
     */
    public String deviceSupport(Activity activity,String transNo,JSONArray jsonArray,String appID){
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/device/support",genDeviceSupport(activity,transNo,jsonArray,appID));
    }

    /**
     * 能力支持查询V2
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义  认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param authTypeJson 认证类型
     * @param transTypeJson 交易类型
     * @param appID  appID  在PP上申请的AppId
     *                新增指纹：00	后台自定义    认证发起：00	不需要    认证完成：00 	不需要
     *                注册发起：00	不需要    注册完成：00	不需要   注销单个：00	不需要 注销全部：00	不需要
     *                设备支持查询：00	必要 设备查询：00	不需要  开通状态查询：00	不需要
     *                实名认证发起：00	不需要 实名认证完成：00	不需要
     * @return 服务器返回信息
     */
    public String deviceSupportV2(Activity activity,String transNo,JSONArray authTypeJson,JSONArray transTypeJson,String appID){
        // Also refreshes isSecret before the body is generated below.
        String appurl=getUrl(activity);
        // Throws StringIndexOutOfBoundsException when the configured URL is empty.
        String last = appurl.substring(appurl.length() - 1);
        String url=appurl+"/v2/device/support";
        // Only the final character is checked, so "v11" is read as version 1.
        if (TextUtils.isDigitsOnly(last)){
            int version=Integer.valueOf(last);
            if (version==1){
                // Replaces the trailing 1 with 2, e.g. ".../v1" becomes ".../v2/device/support",
                // avoiding a doubled version segment.
                url=appurl.substring(0, appurl.length() - 1)+"2"+"/device/support";
            }else {
                // Any other trailing digit keeps the base and appends /v2, e.g. ".../v3" gives
                // ".../v3/v2/device/support".
                url=appurl+"/v2/device/support";
            }
        }
        return HttpServerUtil.doTlsPost(url,genDeviceSupportV2(activity,transNo,authTypeJson,transTypeJson,appID));
    }

    /**
     * 能力支持查询V2，查询认证类型00、02、03、11，交易类型00
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 交易号
     * @param appID appID
     * @return 服务器返回信息
     */
    public String deviceSupportV2CheckAll(Activity activity,String transNo,String appID){
        // Fixed query: authTypes 00, 02, 03 and 11 with transType 00.
        String USE_AUTH_TYPE[]={"00","02","03","11"};
        JSONArray authTypeJson=new JSONArray();
        for (String authType:USE_AUTH_TYPE){
            authTypeJson.put(authType);
        }

        JSONArray transTypeJson=new JSONArray();
        transTypeJson.put("00");

        // Same URL rewrite as deviceSupportV2; a change to one must be mirrored in the other.
        String appurl=getUrl(activity);
        String last = appurl.substring(appurl.length() - 1);
        String url=appurl+"/v2/device/support";
        if (TextUtils.isDigitsOnly(last)){
            int version=Integer.valueOf(last);
            if (version==1){
                url=appurl.substring(0, appurl.length() - 1)+"2"+"/device/support";
            }else {
                url=appurl+"/v2/device/support";
            }
        }

        // getUrl already ran above, so the body is signed according to the current URL.
        return HttpServerUtil.doTlsPost(url,genDeviceSupportV2(activity,transNo,authTypeJson,transTypeJson,appID));
    }

    /**
     * 实名认证发起
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param transNo 新增指纹：00	后台自定义 认证发起：00	8888 认证完成：00	不需要 注册发起：00	不需要
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要实名认证发起：00	8888 实名认证完成：00	不需要
     * @param appID   appID  在PP上申请的AppId  新增指纹：00	后台自定义 认证发起：00	不需要 认证完成：00	不需要
     *                注册发起：00	不需要 注册完成：00	不需要 注销单个：00	不需要 注销全部：00	不需要 设备支持查询：00	必要
     *                设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	不需要 实名认证完成：00	不需要
     * @param authType  认证类型
     * @return 服务器返回信息
     */
    public String realAuthReceive(Activity activity,String transNo, String appID, String authType){
        // The real-name auth request carries no userName; realAuthSend adds it.
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/idauth/receive",genRealAuthReceive(activity,transNo,appID,authType));
    }

    /**
     * 实名认证完成
     * @param activity  需要将Activity 传递进来，用于获取Meta-data数据
     * @param uafResponse  uafResponse 认证信息
     * @param transNo 新增指纹：00	后台自定义  认证发起：00	8888 认证完成：00	不需要  注册发起：00	不需要
     *                注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	8888  实名认证完成：00	不需要
     * @param userName 新增指纹：00	后台自定义 认证发起：00	手机号 认证完成：00	不需要 注册发起：00	手机号
     *                 注册完成：00	不需要 注销单个：00	后台自定义 注销全部：00	后台自定义 设备支持查询：00	不需要
     *                 设备查询：00	不需要 开通状态查询：00	不需要 实名认证发起：00	手机号  实名认证完成：00	不需要
     * @param authType 认证类型
     * @param appID  appID  在PP上申请的AppId
     *                新增指纹：00	后台自定义    认证发起：00	不需要    认证完成：00	不需要
     *                注册发起：00 	不需要    注册完成：00	不需要 注销单个：00	不需要
     *                注销全部：00	不需要 设备支持查询：00	必要     设备查询：00	不需要
     *                开通状态查询：00	不需要 实名认证发起：00	不需要 实名认证完成：00	不需要
     * @return  服务器返回信息
     */
    public String realAuthSend(Activity activity,String uafResponse,String transNo,String userName, String authType,
                               String appID){
        // The sign covers only the context fields, not uafResponse.
        return HttpServerUtil.doTlsPost(getUrl(activity)+"/idauth/send",genRealAuthSend(activity,uafResponse,transNo,userName,authType,appID));
    }
}
