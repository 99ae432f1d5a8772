// Stand-in for the Ping An ESSC (electronic social-security card) SDK's entry class, which no public registry
// serves. The real SDK opens the ESSC pages at the given address, where the user authorises, and reports the
// outcome to the callback. The ESSC service is a host that isn't here: startSdk keeps the request pending, and a
// run or test plays the user's part with answer(result), the JSON the ESSC pages would return (for a login:
// result, _api_timestamp, security and _api_signature). Nothing is answered by default.
package hc.mhis.paic.com.essclibrary;

import android.content.Context;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscSDK {

    private static final EsscSDK INSTANCE = new EsscSDK();

    private String url;
    private ESSCCallBack callBack;

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
    }

    /** The address of the pending request's page, with its signed query string; null if none. */
    public String getUrl() {
        return callBack == null ? null : url;
    }

    /** Answers the pending request; false if there is none. Call on the main thread. */
    public boolean answer(String result) {
        ESSCCallBack pending = callBack;
        if (pending == null) {
            return false;
        }
        callBack = null;
        pending.onESSCResult(result);
        return true;
    }
}
