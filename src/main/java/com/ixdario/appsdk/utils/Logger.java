/*
 * Wraps android.util.Log behind the static isDebug flag: e and wtf write only while it is true,
 * and d, v and i discard every message.
 */
package com.ixdario.appsdk.utils;

import android.util.Log;

/**
 *
 * 日志输出
 */
public class Logger {

    private static boolean isDebug;

    private Logger() {

    }

    public static void d(String TAG,String message){
    }

    public static void v(String TAG,String message){
    }

    public static void e(String TAG,String message){
        if(isDebug) {
            Log.e(TAG, message);
        }
    }

    public static void i(String TAG, String message){
    }

    public static void wtf(String TAG, String message){
        if(isDebug){
            Log.wtf(TAG, message);
        }
    }

}
