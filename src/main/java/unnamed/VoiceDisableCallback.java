/*
 * Handles the reply to a voice disable request from the settings screen, unticking the fragment's
 * voice item only when the returned status is success.
 */
package unnamed;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

final class VoiceDisableCallback extends MsgObserver {
    final FidoSettingsFragment fragment;

    VoiceDisableCallback(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        FIDOReInfo result = (FIDOReInfo) o;
        if (result.getStatus() == FidoStatus.SUCCESS)
            fragment.voiceItem.setChecked(false);
    }
}
