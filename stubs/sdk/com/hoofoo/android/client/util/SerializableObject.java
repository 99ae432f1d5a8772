// Stand-in for the Hoofoo key-split client SDK's byte helper (com.hoofoo.android.client, vendor SDK not on Maven Central).
package com.hoofoo.android.client.util;

public class SerializableObject {
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
