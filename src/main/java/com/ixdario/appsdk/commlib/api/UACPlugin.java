package com.ixdario.appsdk.commlib.api;

/**
 * Authenticator plugins that take an app adapter at init: the face and the voice plugin.
 */
public enum UACPlugin {
    /**
     * Reordering these values changes their ordinal().
     */
    FACE,
    VOICE
}
