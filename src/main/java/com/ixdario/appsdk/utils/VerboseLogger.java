/*
 * Trims msg and walks it in 4000-character steps, trimming each chunk; e.g. 9000 characters give
 * chunks starting at 0, 4000 and 8000. A null msg throws NullPointerException.
 */
package com.ixdario.appsdk.utils;

/**
 * 按4000字符分段截取长日志
 */
public class VerboseLogger {

    public static void print(String TAG, String msg) {
        msg=msg.trim();
        int index = 0;
        while (index < msg.length()) {
            String sub;
            sub = msg.length() <= index + 4000 ? msg.substring(index) : msg.substring(index, index + 4000);
            sub=sub.trim();
            index += 4000;
        }
    }

}
