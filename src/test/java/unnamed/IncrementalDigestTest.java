/*
 * Checks IncrementalDigest against the SM3 standard's vectors: three bytes that pad into one
 * block, and 64 bytes that fill a whole block so the padding needs a second one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The request signature is SM3 over the signed fields: the standard's own vectors must come out. */
public class IncrementalDigestTest {

    private static String sm3(String text) {
        byte[] input = text.getBytes(StandardCharsets.US_ASCII);
        IncrementalDigest digest = new IncrementalDigest();
        digest.update(input, input.length);
        // Signum 1 reads the digest bytes as unsigned, and %064x puts back the leading zero digits
        // that BigInteger would drop.
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }

    @Test
    public void digestsOneBlockAndAWholeSecondBlock() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", sm3("abc"));
        StringBuilder sixtyFour = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sixtyFour.append("abcd");
        }
        assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732", sm3(sixtyFour.toString()));
    }
}
