package com.ixdario.appsdk.assestation;

/**
 * Where a key of a key assertion record is kept.
 */
public enum KeyASecurityType {
    /**
     * Reordering these changes their ordinal() values.
     */
    SOFTWARE,
    TEE,
    SECURE_ELEMENT
}
