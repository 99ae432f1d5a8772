package unnamed;

/**
 * Utility class for converting between byte arrays and integers.
 * Uses little-endian byte ordering for conversions.
 */
public final class ByteIntConverter {
    
    /**
     * Converts a byte array to an integer using little-endian byte order.
     * 
     * @param bytes the byte array to convert (must contain at least 4 bytes)
     * @return the integer value represented by the byte array
     */
    public static int bytesToInt(byte[] bytes) {
        // Each byte is masked with 0xFF so that a negative byte does not sign-extend into higher
        // bits. Example: {0x01,0,0,0} gives 1. Fewer than 4 bytes throws.
        int value = 0x00000000;
        value = value | (0x000000FF & bytes[0]) << 0;
        value = value | (0x000000FF & bytes[1]) << 8;
        value = value | (0x000000FF & bytes[2]) << 16;
        return value | (0x000000FF & bytes[3]) << 24;
    }

    /**
     * Converts an integer to a byte array using little-endian byte order.
     * 
     * @param value the integer to convert
     * @return a byte array of 4 bytes representing the integer value
     */
    public static byte[] intToBytes(int value) {
        // Lowest byte first. Example: 0x01020304 gives {0x04,0x03,0x02,0x01}.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value >> 0 & 0xFF);
        bytes[1] = (byte)(value >> 8 & 0xFF);
        bytes[2] = (byte)(value >> 16 & 0xFF);
        bytes[3] = (byte)(value >> 24 & 0xFF);
        return bytes;
    }
}
