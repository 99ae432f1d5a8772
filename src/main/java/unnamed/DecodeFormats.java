package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The barcode formats a scan looks for when none are given: every format ZXing reads.
 */
final class DecodeFormats {
    /**
     * EnumSet is mutable, so a change by any caller alters the defaults for every scan.
     */
    static final Collection<BarcodeFormat> formats = EnumSet.allOf(BarcodeFormat.class);
}
