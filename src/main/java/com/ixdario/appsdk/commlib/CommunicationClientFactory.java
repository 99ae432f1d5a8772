package com.ixdario.appsdk.commlib;

import android.content.Context;

import com.ixdario.appsdk.commlib.api.IAppSDK;
import com.ixdario.appsdk.commlib.api.ICommunicationClient;

/**
 * Creates the transport to the UAF client for where the client lives.
 */
public final class CommunicationClientFactory {

    private CommunicationClientFactory() {
    }

    /**
     * @param location        null means the client library inside this app
     * @param failureCallback told when the client service cannot be bound or called
     */
    public static ICommunicationClient create(Context context, IAppSDK.ClientLocation location,
            UafRemoteServiceClient.ConnectionFailureCallback failureCallback) {
        if (location == IAppSDK.ClientLocation.ACTIVITY) {
            return new ActivityIntentClient(context);
        }
        if (location == IAppSDK.ClientLocation.SERVICE) {
            UafRemoteServiceClient client = new UafRemoteServiceClient(context);
            // Only this transport reports connection failures; the callback is ignored for the
            // others.
            client.failureCallback = failureCallback;
            return client;
        }
        // IN_APP and a null location both land here.
        return new UafIntentClient(context);
    }
}
