/*
 * Serves as a base for face adapters whose identifier lives in a static field, so all instances
 * share one value. Subclasses must supply the two-argument setFaceListener; the other listener
 * methods do nothing.
 */
package com.ixdario.appsdk.commlib.api;

import android.content.Context;

public abstract class GmrzFaceAdapter implements IGmrzAdapter {

    public static String faceAAID;

    @Override
    public String getAAID() {
        return faceAAID;
    }

    /**
     * Writes the class-wide field, so getAAID returns the new value on every instance.
     */
    public void setFaceAAID(String faceAAID){
        GmrzFaceAdapter.faceAAID = faceAAID;
    }

    @Override
    public abstract void setFaceListener(Object listener, Context context);

    @Override
    public void setFaceListener(Object listener, Context context, String cameraType) {

    }

    @Override
    public void setVoiceListener(Object listener, Context context, String voiceServiceUrl) {

    }
}
