/*
 * Opens the ESSC SDK pages with the signature fetched on the ESSC tap; their answer reaches
 * EsscCallbackAdapter.
 */
package unnamed;

import android.content.Context;

import com.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;

final class EsscLoginObserver extends MsgObserver {
    final NaturalLoginFragment2 fragment;

    EsscLoginObserver(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void onSuccess(Object data) {
        String signature = (String) data;
        Context context = fragment.getContext();
        EsscCallbackAdapter callback = new EsscCallbackAdapter(this);
        // The address is the authorization login address, a question mark, then the signature.
        EsscSDK.getInstance().startSdk(
                context,
                Biap.getInstance().getImpowerLogin() + "?" + signature,
                callback);
    }
}
