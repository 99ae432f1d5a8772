package unnamed;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * Callback of the ESSC issue page. The card is issued and shown within the ESSC pages, so the
 * result has nothing to hand on to the app.
 */
final class EsscResultCallback implements ESSCCallBack {

    /**
     * Every result, success or failure, ends here unused.
     */
    @Override
    public void onESSCResult(String result) {
    }
}
