/*
 * Builds JSON request bodies for the MFAS server and posts each with HttpDirectUtil.doTlsPost,
 * returning the server's reply string as is. Each public method pairs one private gen...Attrs
 * builder with one endpoint path under the base URL. Every builder puts the call's fields into a
 * "context" object and, when the Settings hold both a cloudKey and a cloudSecret, adds a "license"
 * object whose "sign" comes from SignUtil.makeSign over that context. setUrlMFAS must be called
 * first, because both the base URL and the signing settings come from it.
 */
package com.ixdario.appsdk.direct;

import android.text.TextUtils;

import com.ixdario.appsdk.utils.HttpDirectUtil;
import com.ixdario.appsdk.utils.Logger;
import com.ixdario.appsdk.utils.SignUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands to MFAS Server
 */
public class RequestController {
    private String TAG = RequestController.class.getSimpleName();

    /**
     * Static, so setUrlMFAS on any instance changes the base URL for every RequestController,
     * while settings is per instance; a controller whose own setUrlMFAS was never called still
     * posts to another instance's URL, but with unsigned bodies because its settings is null.
     */
    private static String urlMFAS;
    /**
     * Read by every builder at call time, so later changes to this same object's cloudKey or
     * cloudSecret apply to later requests without calling setUrlMFAS again.
     */
    private Settings settings;

    /**
     * Keeps the Settings reference but copies urlMFAS only now, so a later change to
     * mSettings.urlMFAS has no effect until this is called again; a null mSettings throws
     * NullPointerException.
     */
    public void setUrlMFAS(Settings mSettings) {
        settings = mSettings;
        urlMFAS = mSettings.urlMFAS;
    }

    /**
     * send a reg request to MFAS server
     */
    public String receiveUafRegRquest(String transNo, String userName, String appID, String transType, String authType, String opType, JSONObject devices) {
        // Send a clients registration request to MFAS

        String attrs = genRegRequestAttrs(transNo, userName, appID, transType, authType, opType, devices);
        // attrs is null if building the body failed and is passed on unchanged; with urlMFAS still
        // null, string concatenation makes the URL "null/reg/receive".
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/receive", attrs, "application/json; charset=UTF-8");
    }

    /**
     * send a sign request to MFAS server
     */
    public String receiveUafAuthReg(String transNo, String userName, String appID, String transType, String authType, String transactionText, JSONObject devices) {
        // The transactionText argument is optional here: the builder leaves it out of the context
        // when it is null or empty.
        String attrs = genAuthRequestAttrs(transNo, userName, appID, transType, authType, transactionText, devices);
        return HttpDirectUtil.doTlsPost(urlMFAS + "/auth/receive", attrs, "application/json; charset=UTF-8");
    }

    /**
     * Differs from the overload above only in taking authType as a JSONArray, which goes into the
     * context, and so into makeSign's input, as a JSON array; a bare null literal for authType
     * cannot choose between the two overloads and does not compile.
     */
    public String receiveUafAuthReg(String transNo, String userName, String appID, String transType, JSONArray authType, String transactionText, JSONObject devices) {
        String attrs = genAuthRequestAttrs(transNo, userName, appID, transType, authType, transactionText, devices);
        return HttpDirectUtil.doTlsPost(urlMFAS + "/auth/receive", attrs, "application/json; charset=UTF-8");
    }


    /**
     * send a delete request to MFAS server
     */
    public String receiveUafDreg(String transNo, String userName, String appID, String transType, String deviceID, String authType, String from) {
        // Send a delete request to MFAS

        String attrs = genDregRequestAttrs(transNo, userName, appID, transType, deviceID, authType, from);
        // Identifies the target by deviceID and from rather than devices, and takes a single
        // authType string, unlike receiveUafDregAll below.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/delete", attrs, "application/json; charset=UTF-8");

    }

    /**
     * send a deleteall request to MFAS server
     */
    public String receiveUafDregAll(String transNo, String userName, String appID, String deviceID, JSONArray authType, String from) {
        // Send a delete all request to MFAS

        String attrs = genDregAllRequestAttrs(transNo, userName, appID, deviceID, authType, from);
        // Takes authType as an array and sends no transType, so one call covers several
        // authenticator types for the device.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/deleteall", attrs, "application/json; charset=UTF-8");
    }

    /**
     * The only request whose URL is not simply urlMFAS plus a path; urlMFAS must be non-null and
     * non-empty here, since taking its last character otherwise throws.
     */
    public String checkDeviceAbility(String transNo, JSONArray authType, JSONArray transType, String appID, JSONObject devices) {
        String urlSupport = urlMFAS;

        // a base URL ending in "1" is turned into the "...2" endpoint, otherwise "/v2" is appended
        String lastChar = urlSupport.substring(urlSupport.length() - 1);
        // Example: base "base/v1" ends in "1", the "1" is dropped and "2/device/support" appended,
        // giving "base/v2/device/support"; base "base/api" gives "base/api/v2/device/support", and
        // "base/v3" gives "base/v3/v2/device/support".
        if (TextUtils.isDigitsOnly(lastChar) && Integer.valueOf(lastChar) == 1) {
            urlSupport = urlSupport.substring(0, urlSupport.length() - 1) + "2/device/support";
        } else {
            urlSupport = urlSupport + "/v2/device/support";
        }
        // The support body has no userName, and both authType and transType are arrays.
        String attrs = genSupportRequestAttrs(transNo, authType, transType, appID, devices);
        return HttpDirectUtil.doTlsPost(urlSupport, attrs, "application/json; charset=UTF-8");
    }

    public String checkUserStatus(String transNo, String userName, String appID, JSONArray transType, JSONArray authType, JSONObject devices) {
        String attrs = genRegStatusRequestAttrs(transNo, userName, appID, transType, authType, devices);
        // Both transType and authType are sent as arrays, so one status query can cover several
        // combinations.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/status", attrs, "application/json; charset=UTF-8");
    }


    /**
     * identification
     */
    public String receiveUafIdentifyRquest(String transNo, String appID, String authType) {

        // Send a identification request to MFAS
        String attrs = genIdentifyRequestAttrs(transNo, appID, authType);
        // The identification request carries no userName; only transNo, appID and authType go into
        // the context.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/idauth/receive", attrs, "application/json; charset=UTF-8");
    }

    /**
     * add uvi for reg request
     */
    public String receiveUafAddUviRquest(String transNo, String additionUvi) {
        // Send a addAdditionUvi request to MFAS
        String attrs = genAddUviRquestAttrs(transNo, additionUvi);
        // Only transNo and the additional value are sent; no appID or user fields.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/adduvi", attrs, "application/json; charset=UTF-8");
    }

    /**
     * The only request that can carry mobile, and only when it is non-empty.
     */
    public String sendUafRegResponse(String uafResponse, String transNo, String userName, String mobile, String appID, String transType, String authType, String opType, JSONObject devices) {
        // Send the response generated by the UAF client to MFAS
        String attrs = genRegResponseAttrs(uafResponse, transNo, userName, mobile, appID, transType, authType, opType, devices);
        return HttpDirectUtil.doTlsPost(urlMFAS + "/reg/send", attrs, "application/json; charset=UTF-8");
    }

    public String sendUafAuthResp(String uafResponse, String transNo, String userName, String appID, JSONArray authType, String transType, JSONObject devices) {
        // Send the response generated by the UAF client to MFAS
        String attrs = genAuthResponseAttrs(uafResponse, transNo, userName, appID, authType, transType, devices);
        // Unlike the String overload of receiveUafAuthReg, authType is an array here, and
        // transactionText is not sent.
        return HttpDirectUtil.doTlsPost(urlMFAS + "/auth/send", attrs, "application/json; charset=UTF-8");
    }

    /**
     * send an identification response to MFAS server
     */
    public String sendUafIdentifyResponse(String uafResponse, String appID, String transNo, String userName, String authType) {

        // Arguments are passed in the order uafResponse, appID, transNo, which the builder's
        // parameter list matches; the other builders take transNo before appID, so reordering
        // either side would put values under the wrong keys.
        String attrs = genIdentifyResponseAttrs(uafResponse, appID, transNo, userName, authType);

        return HttpDirectUtil.doTlsPost(urlMFAS + "/idauth/send", attrs, "application/json; charset=UTF-8");
    }

    /**
     * Returns the serialized body, or null after logging when a JSONException is thrown. context
     * is attached before it is filled, and the output still holds its entries because object keeps
     * that same JSONObject. JSONObject.put with a null value removes the key rather than storing
     * it, so a null argument leaves its field out of the body and out of the signed context.
     */
    private String genRegRequestAttrs(String transNo, String userName, String appID, String transType, String authType, String opType, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("opType", opType)
                    .put("devices", devices);

            // The license is added only when settings is non-null and both cloudKey and
            // cloudSecret are non-empty (TextUtils.isEmpty treats null and "" alike); otherwise
            // the body holds just "context" and goes out unsigned. The sign must be computed after
            // every context field is in place, since a field put later would not be part of
            // makeSign's input.
            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            // Both the stack trace and the log entry are written before falling through to return
            // null.
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing registration request attributes");
        }
        return null;
    }

    /**
     * Same shape as genRegRequestAttrs plus a top-level "uafResponse", which sits outside context
     * and so is not passed to makeSign.
     */
    private String genRegResponseAttrs(String uafResponse, String transNo, String userName, String mobile, String appID, String transType, String authType, String opType, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("uafResponse", uafResponse);
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("opType", opType)
                    .put("devices", devices);

            // Put before the signing step so that mobile is part of the signed context; an empty
            // string is left out rather than stored as "".
            if (!TextUtils.isEmpty(mobile)) {
                context.put("mobile", mobile);
            }

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing registration response attributes");
        }
        return null;
    }

    /**
     * String-authType builder for the first receiveUafAuthReg overload; it has no opType, unlike
     * the registration builders.
     */
    private String genAuthRequestAttrs(String transNo, String userName, String appID, String transType, String authType, String transactionText, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject licese = new JSONObject();

        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("devices", devices);

            // Same rule as mobile in genRegResponseAttrs: added before signing, and omitted when
            // null or empty.
            if (!TextUtils.isEmpty(transactionText)) {
                context.put("transactionText", transactionText);
            }

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", licese);
                licese.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing auth request attributes");
        }
        return null;
    }

    /**
     * Identical to the overload above except that authType is stored as a JSON array.
     */
    private String genAuthRequestAttrs(String transNo, String userName, String appID, String transType, JSONArray authType, String transactionText, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();

        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("devices", devices);

            if (!TextUtils.isEmpty(transactionText)) {
                context.put("transactionText", transactionText);
            }

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing auth request attributes");
        }
        return null;
    }

    /**
     * uafResponse stays outside context, so it is not covered by the sign; only the context fields
     * are passed to makeSign.
     */
    private String genAuthResponseAttrs(String uafResponse, String transNo, String userName, String appID, JSONArray authType, String transType, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("uafResponse", uafResponse);
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("authType", authType)
                    .put("transType", transType)
                    .put("devices", devices);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing auth response attributes");
        }
        return null;
    }

    /**
     * Carries deviceID and from instead of devices; every field is a single string.
     */
    private String genDregRequestAttrs(String transNo, String userName, String appID, String transType, String deviceID, String authType, String from) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();

        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("deviceID", deviceID)
                    .put("authType", authType)
                    .put("from", from);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing dreg request attributes");
        }
        return null;
    }

    /**
     * No transType is sent, and authType is an array.
     */
    private String genDregAllRequestAttrs(String transNo, String userName, String appID, String deviceID, JSONArray authType, String from) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("deviceID", deviceID)
                    .put("authType", authType)
                    .put("from", from);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing dregAll request attributes");
        }
        return null;
    }

    /**
     * No userName is sent; authType and transType are both arrays.
     */
    private String genSupportRequestAttrs(String transNo, JSONArray authType, JSONArray transType, String appID, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo).put("authType", authType).put("transType", transType).put("appID", appID)
                    .put("devices", devices);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing support request attributes");
        }
        return null;
    }

    /**
     * Same fields as the auth request builders except transactionText, with transType and authType
     * both arrays.
     */
    private String genRegStatusRequestAttrs(String transNo, String userName, String appID, JSONArray transType, JSONArray authType, JSONObject devices) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("appID", appID)
                    .put("transType", transType)
                    .put("authType", authType)
                    .put("devices", devices);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing check reg status attributes");
        }
        return null;
    }

    /**
     * The smallest context of the request builders: transNo, appID and authType only.
     */
    private String genIdentifyRequestAttrs(String transNo, String appID, String authType) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("appID", appID)
                    .put("authType", authType);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing registration request attributes");
        }
        return null;
    }

    /**
     * The first parameter, named authResponse here, is stored under the key "uafResponse", like
     * the other response builders.
     */
    private String genIdentifyResponseAttrs(String authResponse, String appID, String transNo, String userName, String authType) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("uafResponse", authResponse);
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("userName", userName)
                    .put("authType", authType)
                    .put("appID", appID);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing registration request attributes");
        }
        return null;
    }

    /**
     * The value is stored under the key "additionuvi", and this name is what makeSign receives in
     * the context.
     */
    private String genAddUviRquestAttrs(String transNo, String additionUvi) {
        JSONObject object = new JSONObject();
        JSONObject context = new JSONObject();
        JSONObject license = new JSONObject();
        try {
            object.put("context", context);
            context.put("transNo", transNo)
                    .put("additionuvi", additionUvi);

            if (!(settings == null || TextUtils.isEmpty(settings.cloudKey) || TextUtils.isEmpty(settings.cloudSecret))) {
                object.put("license", license);
                license.put("appKey", SignUtil.replaceBlank(settings.cloudKey))
                        .put("sign", SignUtil.makeSign(context, SignUtil.replaceBlank(settings.cloudSecret)));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "Problems constructing registration request attributes");
        }
        return null;
    }
}
