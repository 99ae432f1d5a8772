package com.ixdario.appsdk.commlib.api;

/**
 * Receives the UAF client's response (a FidoOut).
 */
public interface ICommunicationClientResponse {

    /**
     * The response arrives as Object and must be cast by whoever receives it.
     */
    void onResponse(Object response);
}
