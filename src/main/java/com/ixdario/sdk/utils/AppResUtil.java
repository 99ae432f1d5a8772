/*
 * Builds strings from the clock and the device's Build fields: a timestamp with milliseconds, and
 * an id derived from Build values that needs no permission.
 */
package com.ixdario.sdk.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppResUtil {

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    /**
     * 由设备的 Build 信息生成的伪唯一ID，不需要权限，同型号设备可能相同
     */
    @SuppressWarnings("deprecation")
    public static String getUniquePsuedoID() {
        // Nine characters: "35" and seven digits, each a field's length mod 10; a BOARD of length
        // 12 adds the digit 2.
        String devIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;
        String serial = Build.SERIAL == null ? "serial" : Build.SERIAL;
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }
}
