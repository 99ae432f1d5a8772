package com.ixdario.sdk.utils;

import com.ixdario.appsdk.utils.HttpDirectUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * HTTP calls of the FIDO server's API; each returns the answer's text, or null when it failed.
 */
public class HttpServerUtil {

    /**
     * One shared client for all GETs, so its connection pool is reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POST a JSON body.
     */
    public static String doTlsPost(String url, String body) {
        return HttpDirectUtil.doTlsPost(url, body, "application/json; charset=UTF-8");
    }

    public static String doTlsGet(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // The body text is returned whatever the HTTP status; null comes only from an
            // exception or a missing body.
            ResponseBody body = client.newCall(request).execute().body();
            return body == null ? null : body.string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
