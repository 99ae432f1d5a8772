// Stand-in for the SenseID SDK's result codes (com.sensetime.senseid.sdk.liveness.silent, vendor SDK not on Maven Central).
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    ERROR_API_KEY_SECRET,
    ERROR_SERVER
}
