package com.ixdario.appsdk.commlib.api;

/**
 * Local authenticator kinds that can be asked for with checkSupport.
 */
public enum FidoType {
    FINGER,
    IRIS,
    FACE,
    /**
     * In checkSupport this maps to the pattern user verification flag.
     */
    GESTURE
}
