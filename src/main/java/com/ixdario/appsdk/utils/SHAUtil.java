/*
 * Hashes a string with a named MessageDigest algorithm and returns lowercase hex, two characters
 * per byte, so SHA256 yields 64 characters and SHA512 yields 128.
 */
package com.ixdario.appsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Function: SHA digest helpers
 */
public class SHAUtil {

    private static String SHA(String message, String encName) {
        String value = null;
        // A null or empty message, or an unknown algorithm name, gives null instead of a digest.
        if (message != null && message.length() > 0) {
            MessageDigest sha = null;
            try {
                sha = MessageDigest.getInstance(encName);
                // getBytes() with no argument uses the platform default charset.
                sha.update(message.getBytes());
                byte[] digest = sha.digest();
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < digest.length; i++)
                {
                    String hex = Integer.toHexString(digest[i] & 0xFF);
                    // Pads single-digit bytes so each byte keeps two characters, e.g. 0x0A gives
                    // "a" and becomes "0a".
                    if (hex.length() == 1)
                    {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
                value = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * 执行sha256摘要算法
     */
    public static String SHA256(String message) 
    {
    	return SHA(message, "SHA-256");
    }
    
    /**
     * 执行sha512摘要算法
     */
    public static String SHA512(String message) 
    {
    	return SHA(message, "SHA-512");
    }
}
