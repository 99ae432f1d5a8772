package com.ixdario.appsdk.commlib.api;

import android.content.Context;

/**
 * Adapter through which an authenticator plugin reaches the app's UI and listeners.
 */
public interface IGmrzAdapter {

    String getAAID();

    void setFaceListener(Object listener, Context context);

    /**
     * cameraType picks the camera; the two-argument form passes none.
     */
    void setFaceListener(Object listener, Context context, String cameraType);

    void setVoiceListener(Object listener, Context context, String voiceServiceUrl);
}
