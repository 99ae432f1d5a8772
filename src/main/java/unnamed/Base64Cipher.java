package unnamed;

import android.util.Base64;

import java.util.regex.Pattern;

/**
 * Encrypts text with a 16-byte key using a block cipher and returns the
 * result as Base64.
 */
public final class Base64Cipher {
    
    /** Output string, empty by default */
    public String output = "";
    
    private boolean ready = false;

    /** Regex pattern for matching whitespace characters (spaces, tabs, newlines) */
    public static Pattern whitespacePattern = Pattern.compile("\\s*|\t|\r|\n");

    /**
     * Encrypts the GBK bytes of the given text with the given key and
     * encodes the result as Base64 without whitespace.
     * 
     * @param plainText the string to be encrypted
     * @param secretKey the secret key for encryption, 16 bytes long
     * @return the encrypted text in Base64 format, or null on error
     */
    public static String encryptBase64(String plainText, String secretKey) {
        // Every failure, including a bad key or an unsupported charset, is printed and turned into
        // a null return.
        try {
            CipherContext cipherContext = new CipherContext();
            cipherContext.encrypt = true;
            cipherContext.mode = 1;
            // The key is encoded with the platform default charset. It must come to exactly 16
            // bytes, or "key error!" is thrown.
            byte[] keyBytes = secretKey.getBytes();
            new BlockCipherCore();
            if (keyBytes != null && keyBytes.length == 16) {
                cipherContext.mode = 1;
                long[] sk = cipherContext.roundKeys;
                long[] key = new long[4];
                // 36 words: the first 4 come from the masked key and the other 32 are derived.
                long[] keyWords = new long[36];
                key[0] = BlockCipherCore.readWord(keyBytes, 0);
                key[1] = BlockCipherCore.readWord(keyBytes, 4);
                key[2] = BlockCipherCore.readWord(keyBytes, 8);
                key[3] = BlockCipherCore.readWord(keyBytes, 12);

                keyWords[0] = key[0] ^ BlockCipherCore.keyMask[0];
                keyWords[1] = key[1] ^ BlockCipherCore.keyMask[1];
                keyWords[2] = key[2] ^ BlockCipherCore.keyMask[2];
                keyWords[3] = key[3] ^ BlockCipherCore.keyMask[3];

                // key expansion: each round key is derived from the previous four words
                for (int index = 0; index < 32; index++) {
                    int outIndex = index + 4;
                    long tempT = keyWords[index + 1] ^ keyWords[index + 2] ^ keyWords[index + 3];
                    int roundConstant = BlockCipherCore.roundConstants[index];
                    byte[] Tin = new byte[4];
                    byte[] Tout = new byte[4];
                    BlockCipherCore.writeWord(roundConstant ^ tempT, Tin, 0);
                    Tout[0] = BlockCipherCore.substitute(Tin[0]);
                    Tout[1] = BlockCipherCore.substitute(Tin[1]);
                    Tout[2] = BlockCipherCore.substitute(Tin[2]);
                    Tout[3] = BlockCipherCore.substitute(Tin[3]);
                    long tempTT = BlockCipherCore.readWord(Tout, 0);
                    keyWords[outIndex] = keyWords[index] ^ (tempTT ^ BlockCipherCore.rotateLeft(tempTT, 13) ^ BlockCipherCore.rotateLeft(tempTT, 23));
                    // sk is the context's own roundKeys array, so crypt() below sees the keys
                    // written here.
                    sk[index] = keyWords[outIndex];
                }
                // The plain text is encoded as GBK before encryption, so the same text in another
                // charset gives different ciphertext.
                byte[] cipherBytes = BlockCipherCore.crypt(cipherContext, plainText.getBytes("GBK"));
                String encrText = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
                // Base64.DEFAULT inserts line breaks, and this step strips them. An empty result
                // is returned unchanged.
                return encrText == null || encrText.trim().length() <= 0 ? encrText : whitespacePattern.matcher(encrText).replaceAll("");

            }
            throw new Exception("key error!");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
