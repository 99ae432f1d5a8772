package com.ixdario.appsdk;

import com.ixdario.appsdk.commlib.api.FidoStatus;

/**
 * Raw response of the UAF client, as read from its reply intent.
 */
public class FidoOut {

    /**
     * Any field may be null; which ones are set depends on the request type.
     */
    public FidoStatus fidoStatus;

    /** DISCOVER_RESULT: the client's discovery data (JSON) */
    public String discoveryData;

    /** CHECK_POLICY_RESULT / UAF_OPERATION_RESULT: the UAF protocol message */
    public String fidoResponse;

    /** the additional data the client sent with the message */
    public String responseParams;
}
