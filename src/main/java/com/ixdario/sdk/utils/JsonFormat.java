/*
 * Pretty-prints JSON text with four-space indents, parsing it as an object or an array according
 * to its first non-blank character; null gives an empty string.
 */
package com.ixdario.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {

    /**
     * 缩进排版 JSON 文本；不是 JSON 时原样返回
     */
    public static String format(String json) {
        if (json == null) {
            return "";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(4);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Other text, and text that fails to parse, comes back untrimmed.
        return json;
    }
}
