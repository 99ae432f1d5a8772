/*
 * Stores and reads string, boolean and int values in one app-private SharedPreferences file named
 * by ServerConfig.FILE_NAME, plus one reader that takes any file name. Each call fetches the
 * preferences again from the given Context. Each write, remove or clear commits on its own, so the
 * change is saved before the method returns.
 */
package com.ixdario.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtil {
	/**
	 * Shared by every method except the four-argument readBoolean, so values written here are only
	 * seen by readers that use this same file name.
	 */
	private static	String fileName = ServerConfig.FILE_NAME;
    public static void write(Context context, String key, String value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        sp.putString(key,value);
        sp.commit();
    }

    public static String readString(Context context,String key,String defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key,defValue);
    }


    public static void write(Context context, String key, boolean value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        sp.putBoolean(key,value);
        sp.commit();
    }

    public static boolean readBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as false, so a missing key and a stored false look the same to
        // callers.
        return sp.getBoolean(key,false);
    }


    public static int readInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as 0; use the three-argument overload when 0 is also a valid stored
        // value.
        return sp.getInt(key, 0);
    }

    public static int readInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }
    public static void write(Context context, String key, int value) {
        SharedPreferences.Editor sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        sp.putInt(key,value);
        sp.commit();
    }

    public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        sp.remove(key);
        sp.commit();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // Removes every key in this file, including keys written by other code that uses the same
        // file name.
        sp.clear();
        sp.commit();
    }

}
