/*
 * Serves as a base for voice adapters whose identifier lives in a static field, so all instances
 * share one value. Subclasses must supply setVoiceListener; both face listener overloads do
 * nothing.
 */
package com.ixdario.appsdk.commlib.api;

import android.content.Context;

public abstract class GmrzVoiceAdapter implements IGmrzAdapter {

    public static String voiceAAID;

    @Override
    public String getAAID() {
        return voiceAAID;
    }

    /**
     * Writes the class-wide field, so getAAID returns the new value on every instance.
     */
    public void setVoiceAAID(String voiceAAID){
        GmrzVoiceAdapter.voiceAAID = voiceAAID;
    }

    @Override
    public void setFaceListener(Object listener, Context context) {

    }

    @Override
    public void setFaceListener(Object listener, Context context, String cameraType) {

    }

    @Override
    public abstract void setVoiceListener(Object listener, Context context, String voiceServiceUrl);
}
