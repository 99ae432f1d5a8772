/*
 * Sends HTTP POST requests through one shared OkHttpClient and returns the response body as text,
 * with null standing for any failure. A static initializer installs a process-wide java.net cookie
 * handler that accepts all cookies. The two nested classes log at error level before handing the
 * certificate check and the hostname check to the platform defaults, and they return those
 * decisions unchanged.
 */
package com.ixdario.appsdk.utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpDirectUtil
{



    private static String TAG = "HttpDirectUtil";

    /**
     * Holds five seconds in milliseconds.
     */
    private static int TIMEOUT_IN_MILLIONS = 5 * 1000;
    private static OkHttpClient client = new OkHttpClient();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType DEFAULT_CONTENTTYPE = MediaType.parse("application/x-www-form-urlencoded");
    
    /**
     * Runs once when the class loads. CookieHandler.setDefault replaces the cookie handler for the
     * whole process, and a null store argument makes CookieManager keep its cookies in memory.
     */
    static 
    {
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * A null contentType falls back to form-urlencoded; any other value is parsed as given, e.g.
     * "application/json; charset=utf-8" for a JSON body.
     */
    public static String doTlsPost(String url, String jsonStr, String contentType)
    {
        String result = null;
        MediaType mediaType = DEFAULT_CONTENTTYPE;
        if (contentType != null)
        {
            mediaType = MediaType.parse(contentType);
        }
        try
        {
            RequestBody requestBody = RequestBody.create(mediaType, jsonStr);
            Request request = new Request.Builder()
                    .header("Accept", "*/*")
                    .header("Connection", "Keep-Alive")
                    .url(url)
                    .method("POST", requestBody)
                    .build();
            // execute() blocks the calling thread. A non-2xx status still yields its body text, so
            // only thrown exceptions, such as I/O failures, lead to a null result.
            result = client.newCall(request).execute().body().string();
            // Logger.d has an empty body, so this line writes nothing.
            Logger.d(TAG,"result:"+ result);
        } catch (Exception e)
        {
           e.printStackTrace();
        }
        return result;
    }

    public static class MyX509TrustManager implements X509TrustManager
    {
        // 系统默认的证书校验
        private static X509TrustManager getDefaultTrustManager() throws CertificateException
        {
            try
            {
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates. A new factory is built on each call, and the first
                // X509TrustManager it offers is used.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager trustManager : tmf.getTrustManagers())
                {
                    if (trustManager instanceof X509TrustManager)
                    {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e)
            {
                // Wraps the failure so that callers only ever see CertificateException.
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // An empty chain throws ArrayIndexOutOfBoundsException here, before any delegation
            // takes place.
            Logger.e(TAG,"Certificate:"+ chain[0] + "  AuthType:" + authType);
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return null;
        }
    }

    public static class MyHostnameVerifier implements HostnameVerifier
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            // Logs the requested hostname beside the session's peer host, then returns whatever
            // the default verifier decides.
            Logger.e(TAG,"Warning:"+hostname + "  vs." + session.getPeerHost());
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

}
