package unnamed;

import android.nfc.Tag;

import com.example.sdtverify.sdtVerify;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads the ID card on an NFC tag with the eID library, answering the server's random challenge.
 */
public final class IdCardReader {

    public ReadResult read(Tag tag, short randomLen, byte[] random) {
        ReadResult result = new ReadResult();
        try {
            // Only the first randomLen bytes of random are sent. Any failure here, including a
            // negative randomLen, leaves idVerifyData null and ends in result code 1.
            result.idVerifyData = sdtVerify.verifyCard(tag, Arrays.copyOf(random, randomLen));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result.idVerifyData == null) {
            result.resultCode = 1;
            return result;
        }
        // Zero-padded to two hex digits per byte, so leading zeros survive: {0x0A, 0x01} gives
        // "0a01", not "a01".
        result.dnData = String.format("%0" + result.idVerifyData.length * 2 + "x", new BigInteger(1, result.idVerifyData));
        // This library keeps no online ID-card copy, so copyPath stays empty.
        result.resultCode = 2;
        return result;
    }
}
