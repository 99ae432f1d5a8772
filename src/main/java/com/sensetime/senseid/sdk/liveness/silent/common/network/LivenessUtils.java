/*
 * Calls a remote liveness service over HTTP: each request builds an endpoint on the configured
 * server, posts a string body through a connection from processURLConnection, reads the whole
 * reply and maps the status code to a ResultCode returned in an HttpResult together with the body.
 * requestAntihack and requestLivenessID block until the reply is read, while
 * requestLivenessIDAsync hands this instance and its arguments to a LivenessIdTask on a new
 * thread. server() reads the system property on every call, so a change applies to the next
 * request.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import android.net.Uri;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public abstract class LivenessUtils extends HttpUtils {
    /**
     * The liveness service's address; the system property "senseid.server" replaces it, e.g. with this machine's
     * stand-in in runs and tests.
     */
    private static Uri server() {
        return Uri.parse(System.getProperty("senseid.server", "https://v2-auth-api.visioncloudapi.com"));
    }

    public HttpResult requestAntihack(final String API_KEY, final String API_SECRET, final String livenessID) {
        final String url_mobile = "mobile";
        final String url_liveness = "liveness";
        final String url_antihack = "antihack_detection";

        // The millisecond timestamp, a 32-character UUID (the 36-character form less its four
        // dashes) and the StringUtil.md5 value of the liveness ID go to getSignature.
        final long epoch = System.currentTimeMillis();
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String md5 = StringUtil.md5(livenessID);
        getSignature(String.valueOf(epoch), md5, uuid, API_KEY, API_SECRET);

        ResultCode resultCode;
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(server().getScheme())
                    .encodedAuthority(server().getEncodedAuthority())
                    .appendPath(url_mobile)
                    .appendPath(url_liveness)
                    .appendPath(url_antihack);

            URL url = new URL(builder.build().toString());
            // getOutputStream needs doOutput set on this connection; without it the
            // ProtocolException is caught below and reported as ERROR_SERVER.
            HttpURLConnection connection = processURLConnection(url, API_KEY, API_SECRET, livenessID);

            OutputStream os = connection.getOutputStream();
            // The whole body is the liveness ID, encoded with the platform charset, which is UTF-8
            // on Android.
            os.write(livenessID.getBytes());
            os.flush();
            os.close();
            // getResponseCode sends the request and waits for the status; the branch below is
            // needed because getInputStream throws for error statuses.
            int responseCode = connection.getResponseCode();
            InputStream inputStream;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                // getErrorStream returns null when the server sends no body; that reads as empty.
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder out = new StringBuilder();
            String line;
            // readLine drops each line terminator and the loop adds \n, so a body "a\r\nb" is
            // returned as "a\nb\n" and an empty body as "".
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }
            inputStream.close();
            String returnString = out.toString();
            // 200 maps to OK, as in requestLivenessID.
            switch (responseCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    resultCode = ResultCode.ERROR_API_KEY_SECRET;
                    break;
                case HttpURLConnection.HTTP_OK:
                    resultCode = ResultCode.OK;
                    break;
                default:
                    resultCode = ResultCode.ERROR_SERVER;
                    break;
            }
            connection.disconnect();
            return new HttpResult(resultCode, returnString);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return new HttpResult(ResultCode.ERROR_SERVER, null);
        }
    }

    /**
     * Same flow as requestAntihack, 200 mapping to OK; the filePath string itself is posted as
     * the body, not the file contents.
     */
    public HttpResult requestLivenessID(final String API_KEY, final String API_SECRET, final String filePath) {
        final String url_mobile = "mobile";
        final String url_resource = "resource";
        final String url_liveness_data = "liveness_data";
        final String url_file = "file";

        ResultCode resultCode;
        try {
            // The endpoint here is /mobile/resource/liveness_data/file on the same scheme and
            // authority.
            Uri.Builder builder = new Uri.Builder()
                    .scheme(server().getScheme())
                    .encodedAuthority(server().getEncodedAuthority())
                    .appendPath(url_mobile)
                    .appendPath(url_resource)
                    .appendPath(url_liveness_data)
                    .appendPath(url_file);
            URL url = new URL(builder.build().toString());
            HttpURLConnection connection = processURLConnection(url, API_KEY, API_SECRET, filePath);

            OutputStream os = connection.getOutputStream();
            os.write(filePath.getBytes());
            os.flush();
            os.close();
            int responseCode = connection.getResponseCode();
            InputStream inputStream;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }
            inputStream.close();
            String returnString = out.toString();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    resultCode = ResultCode.OK;
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    resultCode = ResultCode.ERROR_API_KEY_SECRET;
                    break;
                default:
                    resultCode = ResultCode.ERROR_SERVER;
                    break;
            }
            connection.disconnect();
            return new HttpResult(resultCode, returnString);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return new HttpResult(ResultCode.ERROR_SERVER, null);
        }
    }

    /**
     * Returns at once; each call starts a new thread running a LivenessIdTask given this instance
     * and the three arguments, so the outcome does not come back to the caller here.
     */
    public void requestLivenessIDAsync(final String API_KEY, final String API_SECRET, final String filePath) {
        new Thread(new LivenessIdTask(this, API_KEY, API_SECRET, filePath)).start();//异步获取LivenessID
    }
}
