/*
 * Turns bytes into lowercase hex, two characters per byte; empty input gives an empty string.
 */
package unnamed;

/**
 * 字节数组编码为小写十六进制字符串（签名摘要的文本形式）
 */
public final class ByteEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // A negative byte sign-extends on the shift, so the 0x0f mask keeps just the high
            // nibble; byte -1 becomes "ff" and 0x0a becomes "0a".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
