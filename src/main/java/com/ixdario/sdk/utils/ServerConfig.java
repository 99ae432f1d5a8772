package com.ixdario.sdk.utils;

/**
 * Defaults of the settings the call helpers read from the preferences file FILE_NAME (keys url,
 * username, appid, transno, mobile, secretkey, secret); a stored value wins.
 */
public class ServerConfig {

    /**
     * Renaming this file leaves settings already stored under the old name unread.
     */
    public static final String FILE_NAME = "fido_config";

    /** base URL of the FIDO server; signing is on when it ends with "v1" */
    public static final String URL_INNER = "https://mfas.example:8081/uap-proxy/uaf/v1";

    /**
     * Empty default; the stored value under the matching key is needed to use it.
     */
    public static final String USERNAME = "";

    public static final String APPID = "";

    public static final String TRANSNO = "";

    public static final String MOBILE = "";

    public static final String SECRET_KEY = "";

    public static final String SECRET = "";
}
