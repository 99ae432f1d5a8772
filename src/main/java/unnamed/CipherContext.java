package unnamed;

/**
 * Context container for block cipher operations.
 * 
 * Holds cipher state including operation mode, round keys for block
 * cipher rounds, and configuration flags.
 */
public final class CipherContext {

    /**
     * Cipher operation mode indicator, 1 by default.
     */
    public int mode;

    /**
     * Array of 32 round keys used in block cipher transformations.
     */
    public long[] roundKeys;

    /**
     * Encryption flag, true by default.
     */
    public boolean encrypt;

    /**
     * Default constructor initializing cipher context with default values.
     */
    public CipherContext() {
        mode = 1;
        // Sized for the 32 round keys that Base64Cipher writes in place before encrypting.
        roundKeys = new long[32];
        encrypt = true;
    }
}
