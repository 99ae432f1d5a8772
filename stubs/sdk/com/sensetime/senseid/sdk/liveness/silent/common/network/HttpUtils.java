// Stand-in for the SenseID SDK's HTTP base (com.sensetime.senseid.sdk.liveness.silent, vendor SDK not on Maven Central):
// signs each request with HMAC-SHA256 of its timestamp, nonce and API key under the API secret.
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import com.sensetime.senseid.sdk.liveness.silent.common.util.StringUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class HttpUtils {

    /** Called by LivenessIdTask with the result of an asynchronous liveness-id request. */
    public abstract void onLivenessIdResult(HttpResult result);

    /** Hex HMAC-SHA256, keyed by secret, of the other values sorted and joined. */
    public String getSignature(String timestamp, String md5, String nonce, String apiKey, String apiSecret) {
        String[] parts = {timestamp, md5, nonce, apiKey};
        Arrays.sort(parts);
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal(joined.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, sign));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a signed POST connection for body; the caller writes body and reads the reply. */
    public HttpURLConnection processURLConnection(URL url, String apiKey, String apiSecret, String body) throws IOException {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String md5 = StringUtil.md5(body);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        connection.setRequestProperty("Authorization", "key=" + apiKey + ",timestamp=" + timestamp + ",nonce=" + nonce
                + ",signature=" + getSignature(timestamp, md5, nonce, apiKey, apiSecret));
        return connection;
    }
}
