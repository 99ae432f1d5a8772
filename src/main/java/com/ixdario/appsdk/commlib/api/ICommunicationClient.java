package com.ixdario.appsdk.commlib.api;

/**
 * Transport that carries a request intent to the UAF client.
 */
public interface ICommunicationClient {

    /**
     * @param identifier "<client package>#<component class>" where the transport needs it
     * @param content    the request Intent
     * @param callback   receives the response
     * @return the request id, or 0 when the transport keeps none
     */
    long sendRequest(String identifier, Object content, ICommunicationClientResponse callback);
}
