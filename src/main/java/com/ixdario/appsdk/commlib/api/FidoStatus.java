/*
 * Defines thirteen fixed status constants; their ordinals follow this declaration order, starting
 * at SUCCESS.
 */
package com.ixdario.appsdk.commlib.api;

public enum FidoStatus {

    SUCCESS,
    FAILED,
    CANCELED,
    NO_MATCH,
    NOT_INITFIDO,
    APP_NOT_FOUND,
    NOT_INSTALLED,
    NO_PERMISSION,
    PROTOCOL_ERROR,
    WAIT_USER_ACTION,
    INVALID_PARAM,
    ADDUVI,
    KEY_INVALID_PERMANENTLY
}
