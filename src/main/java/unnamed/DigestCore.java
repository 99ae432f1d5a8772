package unnamed;

/*
 * Static core for an SM3-style iterative message digest: provides constants,
 * message padding, the compression routine and small utilities used by
 * IncrementalDigest.
 *
 * Implementation notes:
 * - Works on fixed 64-byte (512-bit) blocks internally.
 * - Internal state is represented as an array of 8 int words (32 bytes).
 * - The static helpers are meant to be used by stateful wrappers like
 *   IncrementalDigest.
 *
 * This class holds no per-instance state.
 */
public final class DigestCore {

    /** 
     * Initial digest state (32 bytes) copied into every new IncrementalDigest.
     */
    public static final byte[] initVector = new byte[] {
            0x73, -128, 0x16, 0x6f, 0x49, 0x14, -78, -71, 0x17, 0x24, 0x42, -41, -38, -118, 6, 0, -87, 0x6f, 0x30, -68, 0x16, 0x31, 0x38, -86, -29, -115, -18, 0x4d, -80, -5, 14, 0x4e
     };

    /**
     * Round constants used by the compression routine.
     * First 16 elements initialized with 0x79cc4519, remaining 48 elements with 0x7a879d8a.
     * Total length: 64 elements
     */
    public static int[] roundConstants = new int[64];

    // static initializer: populate roundConstants used by the compressor
    static {
        int initialValue = 0x79CC4519;
        for (int i = 0; i < 16; i++)
            roundConstants[i] = initialValue;

        initialValue = 0x7A879D8A;
        for (int i = 16; i < 64; i++) {
            roundConstants[i] = initialValue;
        }
    }

    /**
     * Left rotate a 32-bit integer by `shift` bits (rotation across byte boundaries).
     * The implementation performs bit rotation by converting between byte arrays
     * and performing byte rotations followed by shifts.
     */
    private static int rotateLeft(int value, int shift) {
        // The shift is reduced modulo 32, so the callers' shifts up to 63 still work. Example: a
        // shift of 40 rotates by 8.
        int actualShift = shift % 32;
        // Reversed to big-endian so that a left byte rotation moves the high-order bytes first.
        // Example: rotateLeft(0x80000001, 1) gives 0x00000003.
        byte[] bytes = reverseBytes(ByteIntConverter.intToBytes(value));

        int byteShift = actualShift / 8;
        int bitShift = actualShift % 8;

        if (byteShift > 0) {
            bytes = rotateBytes(bytes, byteShift);
        }

        bytes = bitShift > 0 ? shiftBitsLeft(bytes, bitShift) : bytes;
        return ByteIntConverter.bytesToInt(reverseBytes(bytes));
    }

    /**
     * Pad the given message bytes according to the algorithm's padding rules.
     *
     * Behavior:
     * - Appends a single 0x80 byte.
     * - Appends following zero bytes so that the message length (in bits)
     *   becomes congruent to 448 mod 512 (using 960 when 448 is already passed).
     * - Appends the total bit length (the given bytes plus `startBit` already
     *   processed 64-byte blocks) as an 8-byte big-endian value.
     *
     * Note: the caller handles any alignment or incremental buffering; this
     * method simply returns a new byte array containing data + padding + length.
     */
    public static byte[] padMessage(byte[] messageBytes, int startBit) {
        int maxBits = 512;
        int modulusTarget = 448;
        // The +1 counts the single 1-bit of the 0x80 marker.
        int bitLength = (messageBytes.length * 8) + 1;
        int paddingBits = modulusTarget - (bitLength % maxBits);
        // A negative value means the data plus marker already passed 448 bits, so padding runs
        // into a second block. Example: 56 bytes gives bitLength 449 and 511 padding bits.
        if (paddingBits < 0) {
            modulusTarget = 960;
            paddingBits = modulusTarget - (bitLength % maxBits);
        }
        // Puts back the marker bit, so the padding byte count includes the 0x80 byte. Examples: 3
        // bytes give 53 padding bytes and a 64-byte result. 56 or 64 bytes give a 128-byte result.
        // Empty input gives 64 bytes.
        paddingBits += 1;

        byte[] paddingBytes = new byte[paddingBits / 8];
        paddingBytes[0] = -128; // 0x80

        // startBit counts the 64-byte blocks already compressed. Each adds 512 bits to the encoded
        // length.
        long messageBitLength = (messageBytes.length * 8) + (startBit * maxBits);
        byte[] resultBytes = new byte[messageBytes.length + paddingBytes.length + 8];
        System.arraycopy(messageBytes, 0, resultBytes, 0, messageBytes.length);
        startBit = messageBytes.length;

        System.arraycopy(paddingBytes, 0, resultBytes, startBit, paddingBytes.length);
        startBit += paddingBytes.length;

        byte[] lengthBytes = new byte[8];
        for (int i = 0; i < lengthBytes.length; i++) {
            lengthBytes[i] = (byte)(messageBitLength >> (i * 8) & 0xff);
        }

        // The bytes were built lowest first; reversing writes the length big-endian.
        lengthBytes = reverseBytes(lengthBytes);
        System.arraycopy(lengthBytes, 0, resultBytes, startBit, lengthBytes.length);
        return resultBytes;
    }

    /**
     * Perform the core compression on a single 64-byte block and the current state.
     *
     * Inputs:
     * - stateBytes: current state as a byte[32] (8 x 4-byte big-endian words)
     * - blockBytes: 64-byte message block
     *
     * Returns a new byte[32] containing the updated state after compressing
     * the provided block.
     *
     * The method is deterministic and operates entirely on 32-bit integers
     * using rotations, XORs, ANDs, ORs and additions (modulo 2^32 implicitly).
     */
    public static byte[] compressBlock(byte[] stateBytes, byte[] blockBytes) {
        int[] hashValues = toIntWords(stateBytes);
        int[] blockWords = toIntWords(blockBytes);

        int tempA = hashValues[0];
        int tempB = hashValues[1];
        int tempC = hashValues[2];
        int tempD = hashValues[3];
        int tempE = hashValues[4];
        int tempF = hashValues[5];
        int tempG = hashValues[6];
        int tempH = hashValues[7];

        // 68 words, because wPrime reads w[round + 4] up to index 67.
        int[] w = new int[68];
        int[] wPrime = new int[64];
        int round;

        // A 64-byte block gives exactly 16 words.
        for (round = 0; round < blockWords.length; round++)
            w[round] = blockWords[round];

        for (round = 16; round < 68; round++) {
            int sigmaInput = w[round - 16] ^ w[round - 9] ^ rotateLeft(w[round - 3], 15);
            w[round] = rotateLeft(sigmaInput, 15) ^ sigmaInput ^ rotateLeft(sigmaInput, 23) ^ rotateLeft(w[round - 13], 7) ^ w[round - 6];
        }

        for (round = 0; round < 64; round++) {
            wPrime[round] = w[round] ^ w[round + 4];
        }

        int[][] messageSchedule = new int[][]{w, wPrime};
        int[] expandedMessage = messageSchedule[0];
        int[] modifiedMessage = messageSchedule[1];

        for (round = 0; round < 64; round++) {
            int tempSigma = rotateLeft(rotateLeft(tempA, 12) + tempE + rotateLeft(roundConstants[round], round), 7);
            int ssv1 = tempSigma ^ rotateLeft(tempA, 12);

            // ffj for the first and second rounds groups
            int ffj;
            // Rounds 0–15 use XOR; rounds 16–63 use the majority and choose functions.
            if (round >= 0 && round <= 15) {
                ffj = tempA ^ tempB ^ tempC;
            } else {
                ffj = tempA & tempB | tempA & tempC | tempB & tempC;
            }

            ffj += tempD + ssv1;
            int ttj = modifiedMessage[round] + ffj;

            // ggj for the first and second rounds groups
            int ggj;
            if (round >= 0 && round <= 15) {
                ggj = tempE ^ tempF ^ tempG;
            } else {
                ggj= (tempE & tempF) | (~tempE & tempG);
            }

            ggj += tempH + tempSigma + expandedMessage[round];

            tempD = tempC;
            tempC = rotateLeft(tempB, 9);
            tempB = tempA;
            tempA = ttj;
            tempH = tempG;
            tempG = rotateLeft(tempF, 19);
            tempF = tempE;

            tempE = ggj ^ rotateLeft(ggj, 9) ^ rotateLeft(ggj, 17);
        }

        // The new state is the old state XORed with the round output, not a replacement.
        int[] updatedHash = new int[] {hashValues[0] ^ tempA, hashValues[1] ^ tempB, hashValues[2] ^ tempC, hashValues[3] ^ tempD, hashValues[4] ^ tempE, hashValues[5] ^ tempF, hashValues[6] ^ tempG, hashValues[7] ^ tempH};
        byte[] resultBytes = new byte[32];
        for (int i = 0; i < updatedHash.length; i++) {
            // Words are written big-endian, the same layout toIntWords reads.
            System.arraycopy(reverseBytes(ByteIntConverter.intToBytes(updatedHash[i])), 0, resultBytes, i * 4, 4);
        }

        return resultBytes;
    }

    /**
     * Convert a byte array to an int array in big-endian, 32 bits at a time.
     * (Processes bytes in groups of four using the local ByteIntConverter helpers.)
     */
    private static int[] toIntWords(byte[] value) {
        // The length must be a multiple of 4, or the last copy throws.
        int[] result = new int[value.length / 4];
        byte[] buffer = new byte[4];

        for (int i = 0; i < value.length; i += buffer.length) {
            System.arraycopy(value, i, buffer, 0, buffer.length);
            result[i / 4] = ByteIntConverter.bytesToInt(reverseBytes(buffer));
        }

        return result;
    }

    /**
     * Return a new byte[] that is the reverse (little-endian word flip) of the
     * supplied array. Used to convert between big-endian conversions used by
     * the algorithm and platform helper conversions.
     */
    private static byte[] reverseBytes(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];

        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = bytes[reversed.length - i - 1];
        }

        return reversed;
    }

    /**
     * Shift a byte[] sequence left by `shift` bits (0..7), carrying bits
     * across byte boundaries cyclically. This helper is used by rotateLeft.
     */
    private static byte[] shiftBitsLeft(byte[] bytes, int shift) {
        byte[] shifted = new byte[bytes.length];

        for (int i = 0; i < shifted.length; i++) {
            int current = (bytes[i] & 0xff) << shift;
            // Takes the top bits of the next byte, wrapping from the last byte to the first. Only
            // shifts from 1 to 7 are passed in.
            int carry = (bytes[(i + 1) % shifted.length] & 0xff) >> 8 - shift;
            shifted[i] = (byte)(current | carry);
        }

        return shifted;
    }

    /**
     * Rotate a byte[] left by `shift` byte positions.
     * Example: rotateBytes([a,b,c,d], 1) -> [b,c,d,a]
     */
    private static byte[] rotateBytes(byte[] bytes, int shift) {
        byte[] result = new byte[bytes.length];

        // shift must lie between 0 and the array length.
        System.arraycopy(bytes, shift, result, 0, bytes.length - shift);
        System.arraycopy(bytes, 0, result, bytes.length - shift, shift);
        return result;
    }
}
