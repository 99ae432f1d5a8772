package com.ixdario.appsdk.commlib;

import com.ixdario.appsdk.commlib.api.FidoStatus;

/**
 * Holds a FidoStatus value.
 */
public final class FidoStatusHolder {

    /**
     * Public and mutable so a callee can hand a status back to its caller.
     */
    public FidoStatus status;
}
