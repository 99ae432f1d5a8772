package com.ixdario.appsdk.commlib.api;

import android.content.Context;

import com.ixdario.appsdk.FidoOut;

/**
 * The local FIDO layer: hands a request to the UAF client and returns its response.
 */
public interface IAppSDK {

    FidoOut process(Context callingContext, Object appSdkContext);

    /**
     * Where the UAF client lives: a library inside this app, another app's activity, or another
     * app's bound service.
     */
    enum ClientLocation {
        /**
         * IN_APP and null both give the in-app intent client; only SERVICE reports connection
         * failures.
         */
        IN_APP,
        ACTIVITY,
        SERVICE
    }
}
