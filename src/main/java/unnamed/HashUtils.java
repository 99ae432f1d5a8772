/*
 * Hashes the UTF-8 bytes of a string with the named JDK digest and hex-encodes the result through
 * ByteEncoder. SHA-1 gives 40 characters, SHA-256 gives 64 and SHA-512 gives 128.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要，结果为小写十六进制字符串
 */
public final class HashUtils {

    public static String sha1(String src) {
        return hash("SHA-1", src);
    }

    public static String sha256(String src) {
        return hash("SHA-256", src);
    }

    public static String sha512(String src) {
        return hash("SHA-512", src);
    }

    private static String hash(String algorithm, String src) {
        try {
            return ByteEncoder.encode(MessageDigest.getInstance(algorithm).digest(src.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
