/*
 * Handles the reply to a gesture disable request from the settings screen, unticking the
 * fragment's gesture item only when the returned status is success.
 */
package unnamed;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

final class GestureDisableCallback extends MsgObserver {
    final FidoSettingsFragment fragment;

    GestureDisableCallback(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        FIDOReInfo result = (FIDOReInfo) o;
        if (result.getStatus() == FidoStatus.SUCCESS)
            fragment.gestureItem.setChecked(false);
    }
}
