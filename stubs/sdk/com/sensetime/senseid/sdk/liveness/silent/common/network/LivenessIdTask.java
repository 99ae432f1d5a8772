// Stand-in for the SenseID SDK's background liveness-id request (com.sensetime.senseid.sdk.liveness.silent, vendor SDK
// not on Maven Central).
package com.sensetime.senseid.sdk.liveness.silent.common.network;

public class LivenessIdTask implements Runnable {
    private final LivenessUtils utils;
    private final String apiKey;
    private final String apiSecret;
    private final String filePath;

    public LivenessIdTask(LivenessUtils utils, String apiKey, String apiSecret, String filePath) {
        this.utils = utils;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        utils.onLivenessIdResult(utils.requestLivenessID(apiKey, apiSecret, filePath));
    }
}
