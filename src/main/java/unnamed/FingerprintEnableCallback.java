/*
 * Handles the reply to a fingerprint enable request from the settings screen, ticking the
 * fragment's fingerprint item only when the returned status is success.
 */
package unnamed;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

final class FingerprintEnableCallback extends MsgObserver {
    final FidoSettingsFragment fragment;

    FingerprintEnableCallback(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        FIDOReInfo result = (FIDOReInfo) o;
        if (result.getStatus() == FidoStatus.SUCCESS)
            fragment.fingerprintItem.setChecked(true);
    }
}
