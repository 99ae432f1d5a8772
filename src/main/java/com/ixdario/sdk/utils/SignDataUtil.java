/*
 * Builds request signatures. The values of a Map or JSONObject are joined in sorted key order,
 * recursing into nested objects. Then a token is put on both sides and the result is hashed with
 * MD5 into lowercase hex. makeSign is the entry point, makeSignData does the flattening and
 * getMD5Digest the hashing. replaceBlank is a separate helper that removes whitespace.
 */
package com.ixdario.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDataUtil {
    private static String getMD5Digest(String str) {
        MessageDigest messageDigest = null;
        byte[] byteArray = null;
        StringBuilder md5StrBuff = new StringBuilder("");
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
            byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit hex so each byte gives two characters, e.g. byte 0x0a becomes
                // "0a" and not "a"; the 16 digest bytes give 32 characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (GeneralSecurityException e) {
            // Both checked failures are rethrown unchecked, so callers never get a partial digest.
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return md5StrBuff.toString();
    }

    /**
     * MD5 signature of token + sorted values + token
     */
    public static String makeSign(Map<String, Object> json, String token) {
        // Example: values {"b":2,"a":"x"} with token "t" flatten to "x2", so the hashed text is
        // "tx2t". Key names never enter the signature, only the values.
        StringBuilder stringSign = new StringBuilder();
        stringSign.append(token);
        stringSign.append(makeSignData(json));
        stringSign.append(token);

        return getMD5Digest(stringSign.toString());
    }

    /**
     * Same layout as the Map version, so both inputs sign alike when their values print alike.
     */
    public static String makeSign(JSONObject json, String token) {
        StringBuilder stringSign = new StringBuilder();
        stringSign.append(token);
        stringSign.append(makeSignData(json));
        stringSign.append(token);
        return getMD5Digest(stringSign.toString());
    }

    public static String makeSignData(Map<String, Object> json) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> keys = new ArrayList<String>(json.size());
        keys.addAll(json.keySet());
        // Natural String order is case-sensitive, so "B" sorts before "a"; whoever checks the
        // signature must sort the same way to get the same text.
        Collections.sort(keys);
        for (String key : keys) {
            if (json.get(key) instanceof Map) {
                stringBuilder.append(makeSignData((Map<String, Object>) json.get(key)));
            } else if (json.get(key) instanceof List) {
                List<Object> jsonArray = (List<Object>) json.get(key);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (jsonArray.get(i) instanceof Map) {
                        stringBuilder.append(makeSignData((Map<String, Object>) jsonArray.get(i)));
                    } else {
                        // List items that are not maps, including nested lists, are appended
                        // through their toString. A null item or value appends the text "null".
                        stringBuilder.append(jsonArray.get(i));
                    }
                }
            } else {
                stringBuilder.append(json.get(key));
            }

        }
        return stringBuilder.toString();
    }

    public static String makeSignData(JSONObject json) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> keys = new ArrayList<String>();
        // JSONObject.keys gives no fixed order, which is why the keys are copied into a list and
        // sorted below.
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
        }
        Collections.sort(keys);
        for (String key : keys) {
            try {
                Object value = json.get(key);
                if (value instanceof JSONArray) {
                    JSONArray arr = (JSONArray) value;
                    for (int i = 0; i < arr.length(); i++) {

                        Object valueArr = arr.get(i);
                        if (valueArr instanceof JSONObject) {
                            stringBuilder.append(makeSignData((JSONObject) valueArr));
                        } else {
                            // A nested JSONArray is appended as its JSON text rather than
                            // flattened, and JSONObject.NULL appends "null".
                            stringBuilder.append(String.valueOf(valueArr));
                        }
                    }
                } else {
                    if (value instanceof JSONObject) {
                        stringBuilder.append(makeSignData((JSONObject) value));
                    } else {
                        stringBuilder.append(String.valueOf(value));
                    }
                }
            } catch (Exception e) {

            }
        }
        return stringBuilder.toString();
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s already covers tab, CR and LF, so all whitespace is removed; e.g. " a\tb\n"
            // becomes "ab". A null input returns an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
