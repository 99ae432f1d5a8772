package unnamed;

/**
 * Outcome of one ID-card read: 0 success, 1 failure, 2 success without the online ID-card copy, 3 signature
 * check failed.
 */
public final class ReadResult {
    public int resultCode;
    public String dnData;
    /**
     * IdCardReader never sets this; it reports code 2 instead.
     */
    public String copyPath;
    public byte[] idVerifyData;
}
