package com.ixdario.appsdk.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device details that need a different way per Android version.
 */
public final class Compatibility {

    private Compatibility() {
    }

    /**
     * The MAC of wlan0, read from the network interfaces (WifiInfo gives a fixed value since
     * Android 6), or "" when there is none.
     */
    public static String getMac() {
        try {
            // Only an interface named wlan0, in any case, with a hardware address counts; the
            // first one found is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits, with negative bytes shown
                    // unsigned: {0x02, 0xAB} gives "02:AB:".
                    sb.append(String.format("%02X:", b));
                }
                // Drops the trailing colon; an empty address stays "".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
