/*
 * Builds the JSON string bodies sent to the server, wrapping a caller's context object and, in the
 * send form, a UAF response as well. getUrl must run before either builder, because it sets
 * isSecret, which decides whether a signed license block is added.
 */
package com.ixdario.sdk.module.net;

import android.app.Activity;

import com.ixdario.sdk.helper.normal.FidoCallHelper;
import com.ixdario.sdk.utils.SignDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求数据结构
 */
public class FidoData {

    /**
     * Stays false until getUrl runs, so bodies built before that carry no license.
     */
    private boolean isSecret;

    public String getReceiveMessage(Activity activity, JSONObject context) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        // For a v1 URL the license pairs the app key with a sign computed over the context, using
        // the secret with blanks removed.
        if (isSecret) {
            JSONObject license=new JSONObject();
            license.put("appKey", FidoCallHelper.getSecretKey(activity))
                    .put("sign", SignDataUtil.makeSign(context, SignDataUtil.replaceBlank(FidoCallHelper.getSecret(activity))));
            jsonObject.put("license",license);
        }
        jsonObject.put("context",context);
        return jsonObject.toString();
    }

    public String getSendMessage(Activity activity, JSONObject context, String uafResponse) throws JSONException {
        JSONObject jsonObject=new JSONObject();
        if (isSecret) {
            JSONObject license=new JSONObject();
            license.put("appKey", FidoCallHelper.getSecretKey(activity))
                    .put("sign", SignDataUtil.makeSign(context, SignDataUtil.replaceBlank(FidoCallHelper.getSecret(activity))));
            jsonObject.put("license",license);
        }
        jsonObject.put("context",context);
        jsonObject.put("uafResponse",uafResponse);
        return jsonObject.toString();
    }

    public String getUrl(Activity activity) {
        // A URL ending in "v1" sets true, while one ending in "v2" or a slash sets false.
        isSecret = FidoCallHelper.getURL(activity).endsWith("v1");
        return FidoCallHelper.getURL(activity);
    }
}
