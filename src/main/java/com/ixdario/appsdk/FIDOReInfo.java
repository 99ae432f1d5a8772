/*
 * Carries the outcome of one SDK call back to the app. FidoAppSDK fills it in: the overall status
 * and the UAF message come from the client's reply, deviceInfo is filled by getDeviceInfo,
 * systemDeviceId by getSystemDeviceID, and the eight per-method statuses by checkNetSupport.
 * Fields without setters are package-private, so only code in this package can write them.
 */
package com.ixdario.appsdk;

import com.ixdario.appsdk.commlib.api.FidoStatus;

import org.json.JSONObject;

/**
 * Result of every SDK call.
 */
public class FIDOReInfo {

    /**
     * Null only when no setter has run; every FidoAppSDK path sets it before returning.
     */
    FidoStatus status;

    private String description;

    /** the UAF client's response message, or after authentication the server's answer */
    private String mfacResponse;

    JSONObject deviceInfo;

    String systemDeviceId;

    /** whether the user has registered the method, from the server's status answer */
    private boolean userOpeningStatus;

    /** whether the server answered */
    private boolean netStatus;

    /**
     * Filled only by checkNetSupport, one field per server authType code; a code the caller did
     * not ask for leaves its field null, not FAILED.
     */
    FidoStatus fpStatus;
    FidoStatus irisStatus;
    FidoStatus fidoFaceStatus;
    FidoStatus fidoGestureStatus;
    FidoStatus faceStatus;
    FidoStatus voiceStatus;
    FidoStatus realNameStatus;
    FidoStatus realNameFaceStatus;

    public FidoStatus getStatus() {
        return status;
    }

    /**
     * Returns this so construction and status can be chained in one expression, as FidoAppSDK
     * does.
     */
    public FIDOReInfo setStatus(FidoStatus status) {
        this.status = status;
        return this;
    }

    /**
     * Sets the status and the readable reason together; only error paths in FidoAppSDK use it, so
     * description is null on success.
     */
    public FIDOReInfo setReInfo(FidoStatus status, String description) {
        this.status = status;
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getMfacResponse() {
        return mfacResponse;
    }

    public void setMfacResponse(String mfacResponse) {
        this.mfacResponse = mfacResponse;
    }

    public boolean isUserOpeningStatus() {
        return userOpeningStatus;
    }

    public void setUserOpeningStatus(boolean userOpeningStatus) {
        this.userOpeningStatus = userOpeningStatus;
    }

    public boolean isNetStatus() {
        return netStatus;
    }

    public void setNetStatus(boolean netStatus) {
        this.netStatus = netStatus;
    }

    public JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public String getSystemDeviceId() {
        return systemDeviceId;
    }

    public FidoStatus getFpStatus() {
        return fpStatus;
    }

    public FidoStatus getIrisStatus() {
        return irisStatus;
    }

    public FidoStatus getFidoFaceStatus() {
        return fidoFaceStatus;
    }

    public FidoStatus getFidoGestureStatus() {
        return fidoGestureStatus;
    }

    public FidoStatus getFaceStatus() {
        return faceStatus;
    }

    public FidoStatus getVoiceStatus() {
        return voiceStatus;
    }

    public FidoStatus getRealNameStatus() {
        return realNameStatus;
    }

    public FidoStatus getRealNameFaceStatus() {
        return realNameFaceStatus;
    }

    @Override
    public String toString() {
        // Leaves out systemDeviceId and the eight per-method statuses, so a logged result from
        // checkNetSupport does not show its per-method answers.
        return "FIDOReInfo{status=" + status
                + ", description='" + description + '\''
                + ", mfacResponse='" + mfacResponse + '\''
                + ", userOpeningStatus=" + userOpeningStatus
                + ", netStatus=" + netStatus
                + ", deviceInfo=" + deviceInfo
                + '}';
    }
}
