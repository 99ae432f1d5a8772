/*
 * Static device checks for an Android context: whether a network is connected, whether NFC
 * hardware exists, and whether a package is installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;

public final class AppUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and the method then returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNfcSupported(Context context) {
        // The default adapter is null on devices without NFC, so a non-null adapter counts as
        // supported even if NFC is switched off.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only tests whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
