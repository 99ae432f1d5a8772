// Stand-in for the SenseID SDK's HTTP result (com.sensetime.senseid.sdk.liveness.silent, vendor SDK not on Maven Central).
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class HttpResult {
    public final ResultCode resultCode;
    public final String body;

    public HttpResult(ResultCode resultCode, String body) {
        this.resultCode = resultCode;
        this.body = body;
    }
}
