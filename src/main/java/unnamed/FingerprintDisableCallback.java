/*
 * Handles the reply to a fingerprint disable request from the settings screen, unticking the
 * fragment's fingerprint item only when the returned status is success.
 */
package unnamed;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

final class FingerprintDisableCallback extends MsgObserver {
    final FidoSettingsFragment fragment;

    FingerprintDisableCallback(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        FIDOReInfo result = (FIDOReInfo) o;
        if (result.getStatus() == FidoStatus.SUCCESS)
            fragment.fingerprintItem.setChecked(false);
    }
}
