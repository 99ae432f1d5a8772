package unnamed;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

/**
 * Foreground-dispatch filters for ID cards: ISO 14443-B tags, seen as NfcB or IsoDep.
 */
public final class NfcDispatchFilters {
    public static final IntentFilter[] intentFilters = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    /**
     * Each inner array is one alternative, so a tag matches if it offers NfcB or IsoDep.
     */
    public static final String[][] techLists = {{NfcB.class.getName()}, {IsoDep.class.getName()}};
}
