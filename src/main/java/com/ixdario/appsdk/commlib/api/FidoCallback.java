package com.ixdario.appsdk.commlib.api;

/**
 * Receives the result of an asynchronous FidoAppSDK call.
 */
public interface FidoCallback<T> {

    /**
     * Called on the worker thread of the *Async method, not the UI thread.
     */
    void onFidoProcess(T result);
}
