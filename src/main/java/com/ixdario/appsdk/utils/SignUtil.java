/*
 * Builds request signatures. Parameter values are flattened into one string in sorted key order,
 * wrapped in the app secret on both sides, and hashed with MD5 to lowercase hex. Map and
 * JSONObject inputs follow the same steps: they recurse into nested objects and append list or
 * array elements in order. replaceBlank is a separate helper that strips whitespace.
 */
package com.ixdario.appsdk.utils;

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

public class SignUtil {

    /**
     * 计算字符串UTF-8字节的MD5摘要，返回小写十六进制字符串
     *
     * @param text 待摘要的字符串
     * @return 十六进制摘要
     */
    public static String getMD5Digest(String text)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, which this method does not catch. MD5
            // gives 16 bytes, so the result is always 32 hex characters.
            digest.update(text.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++)
            {
                String hex = Integer.toHexString(digestBytes[i] & 0xFF);
                if (hex.length() < 2)
                {
                    // append(0) adds the digit "0", padding e.g. 0x05 to "05".
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * 外部调用方法  MD5(appSecret + sign_data + appSecret)
     * @param params  请求参数
     * @param appSecret 签名密钥
     */
    public static String makeSign(Map<String, Object> params, String appSecret)
    {

        StringBuilder signData = new StringBuilder();
        signData.append(appSecret);
        // Example: params {b=2, a=1} with secret "k" give "k12k", and its MD5 is the sign. Keys
        // never enter the string, and a null secret appears as the text "null".
        signData.append(makeSignData(params));
        signData.append(appSecret);

        return getMD5Digest(signData.toString());
    }

    public static String makeSign(JSONObject params, String appSecret){
        StringBuilder signData = new StringBuilder();
        signData.append(appSecret);
        signData.append(makeSignData(params));
        signData.append(appSecret);

        return getMD5Digest(signData.toString());

    }


    public static String makeSignData(Map<String, Object> paramsMap)
    {
        //按请求参数key的字母升序排列
        StringBuilder paramsStr=new StringBuilder();
        List<String> keyList = new ArrayList<String>(paramsMap.size());
        keyList.addAll(paramsMap.keySet());
        // String natural order puts uppercase before lowercase, e.g. "Z" before "a". Only values
        // are appended, with no separators, so {a=1, b=23} gives "123".
        Collections.sort(keyList);
        for (String key : keyList)
        {
            if(paramsMap.get(key) instanceof Map){
                paramsStr.append(makeSignData((Map<String,Object>)(paramsMap.get(key))));
            }else if(paramsMap.get(key) instanceof List){
                List<Object> tempList=(List<Object>)(paramsMap.get(key));
                for(int i=0;i<tempList.size();i++){
                    if(tempList.get(i) instanceof Map){
                        paramsStr.append(makeSignData((Map<String,Object>)tempList.get(i)));
                    }else{
                        // A list element that is not a Map, including a nested list, is appended
                        // by its toString, and a null element appears as "null".
                        paramsStr.append(tempList.get(i));
                    }
                }
            }else{
                paramsStr.append(paramsMap.get(key));
            }
        }
        return paramsStr.toString();
    }

    public static String makeSignData(JSONObject params) {
        StringBuilder paramsStr = new StringBuilder();

        List<String> keys = new ArrayList<String>();

        Iterator iterator = params.keys();

        while (iterator.hasNext()) {
            keys.add((String) iterator.next());
        }

        Collections.sort(keys);

        for (String key : keys) {
            try {
                // A JSONException on a key is swallowed and that key adds nothing. A
                // JSONObject.NULL value prints as "null".
                Object value = params.get(key);
                if (value instanceof JSONArray) {
                    JSONArray tempValues = (JSONArray) value;
                    for (int i = 0; i < tempValues.length(); i++) {
                        Object arrayvalue = tempValues.get(i);
                        if (arrayvalue instanceof JSONObject) {
                            paramsStr.append(makeSignData((JSONObject)arrayvalue));
                        } else {
                            // A nested JSONArray element is appended as its JSON text rather than
                            // being flattened.
                            paramsStr.append(String.valueOf(arrayvalue));
                        }

                    }
                } else {
                    if (value instanceof JSONObject) {
                        paramsStr.append(makeSignData((JSONObject)value));
                    } else {
                        paramsStr.append(String.valueOf(value));
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }

        return paramsStr.toString();
    }

    /**
     * 去除空白字符
     */
    public static String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            // The \s* alternative already matches every run of whitespace, so all whitespace is
            // removed, e.g. "a b\n" becomes "ab". Null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(src);
            dest = m.replaceAll("");
        }
        return dest;
    }

}
