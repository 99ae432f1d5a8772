package unnamed;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * It adds no callback methods of its own and only holds the observer.
 */
final class EsscCallbackAdapter implements ESSCCallBack {
    final EsscLoginObserver observer;

    EsscCallbackAdapter(EsscLoginObserver observer) {
        this.observer = observer;
    }
}
