/*
 * Holds four integer type constants numbered one to four; the protected constructor limits
 * instantiation to subclasses and same-package code.
 */
package unnamed;

public final class ScanType {
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWO = 2;
    private static final int[] TYPES = new int[]{TYPE_ONE, TYPE_TWO, TYPE_THREE, TYPE_FOUR};

    protected ScanType() {
    }
}
