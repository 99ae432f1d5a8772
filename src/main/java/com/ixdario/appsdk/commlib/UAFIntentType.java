/*
 * Lists the UAF intent kinds; parseResponse matches the "UAFIntentType" extra to these exact,
 * case-sensitive constant names.
 */
package com.ixdario.appsdk.commlib;

/**
 * Types of internal intents.
 */
public enum UAFIntentType {
    DISCOVER,
    DISCOVER_RESULT,
    CHECK_POLICY,
    CHECK_POLICY_RESULT,
    UAF_OPERATION,
    UAF_OPERATION_RESULT,
    /**
     * parseResponse has no case for this type, so such replies keep PROTOCOL_ERROR.
     */
    UAF_OPERATION_COMPLETION_STATUS;

    public final String getValue() {
        // Returns the constant name, because this enum does not override toString.
        return toString();
    }
}
