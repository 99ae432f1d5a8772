/*
 * The final subscriber of the status chain makes the stored FIDO entries match the queried array,
 * then sets each item's tick from the same slot.
 */
package unnamed;

import android.text.TextUtils;

final class StatusCallback extends MsgObserver<Boolean[]> {
    final FidoSettingsFragment fragment;

    StatusCallback(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A stored entry is rewritten only when the status and the entry disagree. A true status with
     * an empty entry saves the user id, and a false status with a non-empty entry saves an empty
     * string. Pairs that already match are left alone.
     */
    @Override
    public final void onSuccess(Boolean[] data) {

        // sync the stored FIDO entries with the queried status
        if (data[0] ^ !TextUtils.isEmpty(LoginPrefs.getString("fido_fp", "")))
            LoginPrefs.saveFidoFp(data[0] ? fragment.userId : "");
        if (data[1] ^ !TextUtils.isEmpty(LoginPrefs.getString("fido_gesture", "")))
            LoginPrefs.saveFidoGesture(data[1] ? fragment.userId : "");
        if (data[2] ^ !TextUtils.isEmpty(LoginPrefs.getString("fido_face", "")))
            LoginPrefs.saveFidoFace(data[2] ? fragment.userId : "");
        if (data[3] ^ !TextUtils.isEmpty(LoginPrefs.getString("fido_voice", "")))
            LoginPrefs.saveFidoVoice(data[3] ? fragment.userId : "");

        fragment.fingerprintItem.setChecked(data[0]);
        fragment.gestureItem.setChecked(data[1]);
        fragment.faceItem.setChecked(data[2]);
        fragment.voiceItem.setChecked(data[3]);
    }
}
