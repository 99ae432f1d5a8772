package com.ixdario.appsdk;

import com.ixdario.appsdk.commlib.api.FidoType;

/**
 * Input of the local FIDO layer: the server's UAF request and what the client needs besides it.
 */
public class FidoIn {

    /** the UAF request message from the server */
    String uafRequest;

    /**
     * Sent to the client by enum name; null leaves it out.
     */
    FidoType fidoType;

    String transType;

    /**
     * Method codes for checkNetSupport, "00" to "03" and "10" to "13". Null asks for all eight,
     * and entries must not be null.
     */
    String[] authType;

    /** the uafRequest of the server's device support answer */
    String checkDeviceAbilityServerResp;

    String cardName;

    String cardNo;

    /** SHA-256 of the gesture password */
    String gestureUVT;

    String username;

    /**
     * Returns a new, empty FidoIn, not a separate builder. Only setFidoIn returns this for
     * chaining.
     */
    public static FidoIn Builder() {
        return new FidoIn();
    }

    public FidoIn setFidoIn(String uafRequest) {
        this.uafRequest = uafRequest;
        return this;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setAuthType(String[] authType) {
        this.authType = authType;
    }

    public void setCheckDeviceAbilityServerResp(String checkDeviceAbilityServerResp) {
        this.checkDeviceAbilityServerResp = checkDeviceAbilityServerResp;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setGestureUVT(String gestureUVT) {
        this.gestureUVT = gestureUVT;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
