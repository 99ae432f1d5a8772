/*
 * Reports whether ZXing classes load by touching BarcodeFormat, returning false on any throwable.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

public final class ZxingChecker {
    public static boolean isZxingAvailable() {
        try {
            BarcodeFormat.class.getName();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }
}
