/*
 * Implements one block cipher with a 16-byte block, built from 32-bit words held in longs. A
 * static block fills the 32 round constants from their formula, and a hex table is parsed into the
 * substitution box. transform applies the S-box to each byte of a word and then mixes the result
 * with rotations. cryptBlock runs 32 rounds over four words, and crypt applies it block by block,
 * in ECB mode, over the whole input using the round keys in a CipherContext.
 */
package unnamed;

/**
 * SM4 block cipher core (GB/T 32907-2016): big-endian word helpers, the S-box, the system
 * parameters FK and the fixed parameters CK, and ECB encryption of whole messages with the round
 * keys that Base64Cipher expands into a CipherContext.
 */
public final class BlockCipherCore {

    /**
     * 系统参数 FK
     */
    public static final long[] keyMask = {0xa3b1bac6L, 0x56aa3350L, 0x677d9197L, 0xb27022dcL};

    /**
     * 固定参数 CK，第 i 个字的第 j 个字节为 (4i + j) * 7 mod 256
     */
    public static final int[] roundConstants = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++) {
                // Packs four bytes big-endian. For i = 0 the bytes are 0, 7, 14 and 21, giving
                // 0x00070e15; for i = 1 they are 28, 35, 42 and 49, giving 0x1c232a31.
                ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
            }
            roundConstants[i] = ck;
        }
    }

    /**
     * S盒
     */
    private static final byte[] SBOX = toBytes(
            "d690e9fecce13db716b614c228fb2c05" + "2b679a762abe04c3aa44132649860699"
            + "9c4250f491ef987a33540b43edcfac62" + "e4b31ca9c908e89580df94fa758f3fa6"
            + "4707a7fcf37317ba83593c19e6854fa8" + "686b81b27164da8bf8eb0f4b70569d35"
            + "1e240e5e6358d1a225227c3b01217887" + "d40046579fd327524c3602e7a0c4c89e"
            + "eabf8ad240c738b5a3f7f2cef96115a1" + "e0ae5da49b341a55ad933230f58cb1e3"
            + "1df6e22e8266ca60c02923ab0d534e6f" + "d5db3745defd8e2f03ff6a726d6c5b51"
            + "8d1baf92bbddbc7f11d95c411f105ad8" + "0ac13188a5cd7bbd2d74d012b8e5b4b0"
            + "8969974a0c96777e65b9f109c56ec684" + "18f07dec3adc4d2079ee5f3ed7cb3948");

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two hex characters make each byte; the cast keeps the low 8 bits, so values from
            // 0x80 up become negative bytes.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 读取大端序的32位无符号字
     */
    public static long readWord(byte[] b, int off) {
        // The top byte is widened to long before the 24-bit shift, so the word stays non-negative;
        // the other terms fit in a positive int.
        return ((long) (b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
                | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    /**
     * 以大端序写出32位字
     */
    public static void writeWord(long v, byte[] b, int off) {
        // Only the low 32 bits of v are written, most significant byte first.
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    /**
     * 非线性变换 τ 的单字节替换
     */
    public static byte substitute(byte in) {
        // Masking maps negative bytes to table indices 128 to 255.
        return SBOX[in & 0xff];
    }

    /**
     * 32位循环左移
     */
    public static long rotateLeft(long x, int n) {
        // Bits above 32 are cleared first, so the left shift cannot bring stray high bits back
        // into the result.
        x &= 0xffffffffL;
        return ((x << n) | (x >>> (32 - n))) & 0xffffffffL;
    }

    /**
     * 合成置换 T = L(τ(x))
     */
    private static long transform(long x) {
        byte[] b = new byte[4];
        writeWord(x, b, 0);
        for (int i = 0; i < 4; i++) {
            b[i] = substitute(b[i]);
        }
        long t = readWord(b, 0);
        // The word after byte substitution is XORed with its rotations by 2, 10, 18 and 24 bits.
        return t ^ rotateLeft(t, 2) ^ rotateLeft(t, 10) ^ rotateLeft(t, 18) ^ rotateLeft(t, 24);
    }

    /**
     * 一个16字节分组的32轮迭代和反序变换
     */
    private static void cryptBlock(long[] roundKeys, byte[] in, int inOff, byte[] out, int outOff) {
        // Holds the 4 input words followed by the 32 words the rounds produce. Each new word
        // depends on the four before it and on round key i, so roundKeys needs at least 32
        // entries.
        long[] x = new long[36];
        for (int i = 0; i < 4; i++) {
            x[i] = readWord(in, inOff + 4 * i);
        }
        for (int i = 0; i < 32; i++) {
            x[i + 4] = x[i] ^ transform(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ roundKeys[i]);
        }
        for (int i = 0; i < 4; i++) {
            // The output is the last four words in reverse order (x35, x34, x33, x32).
            writeWord(x[35 - i], out, outOff + 4 * i);
        }
    }

    /**
     * ECB模式处理整段数据。加密（mode 1）且需要填充时先做PKCS#7填充，解密（mode 0）且需要填充时去掉填充。
     */
    public static byte[] crypt(CipherContext ctx, byte[] in) throws Exception {
        if (ctx.encrypt && ctx.mode == 1) {
            // Always adds 1 to 16 bytes, each equal to the count. A 20-byte input gets 12 bytes of
            // value 12 (32 in all); a 16-byte or empty input gets a whole block of 16s.
            int pad = 16 - in.length % 16;
            byte[] padded = new byte[in.length + pad];
            System.arraycopy(in, 0, padded, 0, in.length);
            for (int i = in.length; i < padded.length; i++) {
                padded[i] = (byte) pad;
            }
            in = padded;
        }
        // Checked after any padding, so input that is not padded must already be a multiple of 16
        // bytes, or an Exception is thrown.
        if (in.length % 16 != 0) {
            throw new Exception("data length error!");
        }
        byte[] out = new byte[in.length];
        for (int off = 0; off < in.length; off += 16) {
            // Blocks are processed independently, so equal input blocks give equal output blocks.
            cryptBlock(ctx.roundKeys, in, off, out, off);
        }
        if (ctx.encrypt && ctx.mode == 0) {
            // The last byte is taken as the pad length and that many bytes are cut from the end.
            int pad = out[out.length - 1] & 0xff;
            byte[] unpadded = new byte[out.length - pad];
            System.arraycopy(out, 0, unpadded, 0, unpadded.length);
            out = unpadded;
        }
        return out;
    }
}
