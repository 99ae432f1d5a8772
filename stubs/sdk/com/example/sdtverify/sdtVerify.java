// Stand-in for the sdtVerify eID ID-card library (com.example.sdtverify, vendor library not on Maven Central).
// No card reader chip here: the card is the NFC tag that a run or test presents, and its id is the card data.
// The card's answer to the server's challenge is the card id followed by SHA-256 over app package, card id
// and challenge, so a server that knows the challenge can check it.
package com.example.sdtverify;

import android.nfc.Tag;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

public class sdtVerify {
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }

    /** Returns the card's verification data for the challenge, or null when the tag carries no card. */
    public static byte[] verifyCard(Tag tag, byte[] random) throws NoSuchAlgorithmException {
        if (packageName == null) {
            throw new IllegalStateException("setPackageName first");
        }
        byte[] cardId = tag.getId();
        if (cardId == null || cardId.length == 0) {
            return null;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(packageName.getBytes(StandardCharsets.UTF_8));
        digest.update(cardId);
        byte[] answer = digest.digest(random);
        byte[] data = new byte[1 + cardId.length + answer.length];
        data[0] = (byte) cardId.length;
        System.arraycopy(cardId, 0, data, 1, cardId.length);
        System.arraycopy(answer, 0, data, 1 + cardId.length, answer.length);
        return data;
    }
}
