/*
 * Runs as a bridge: it starts the external UAF client for a result and passes the reply, or
 * APP_NOT_FOUND, to the waiting requester, then closes itself.
 */
package com.ixdario.appsdk.commlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.ixdario.appsdk.FidoOut;
import com.ixdario.appsdk.commlib.api.FidoStatus;

/**
 * Starts the UAF client app for a request that ActivityIntentClient sent here, and hands its reply
 * to the callback registered under the request's "requestId".
 */
public class IntentHelperActivity extends Activity {

    /**
     * 0 when the extra is missing; read again on recreation, since it is not saved.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra("requestId", 0);
        // A recreated activity already has its request running, so starting it again would send it
        // twice.
        if (savedInstanceState != null) {
            return;
        }
        Intent request = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        request.setType("application/fido.uaf_client+json");
        request.putExtras(getIntent());
        // requestId is used only between this activity and its registry, so it is not passed on to
        // the client.
        request.removeExtra("requestId");
        try {
            startActivityForResult(request, 1);
        } catch (ActivityNotFoundException e) {
            FidoOut fidoOut = new FidoOut();
            fidoOut.fidoStatus = FidoStatus.APP_NOT_FOUND;
            respond(fidoOut);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        respond(AppSdkBase.parseResponse(data));
    }

    private void respond(FidoOut fidoOut) {
        // With no registered callback the reply is dropped, but the activity still finishes.
        ResponseRegistry registry = ResponseRegistry.find(requestId);
        if (registry != null) {
            registry.response.onResponse(fidoOut);
        }
        finish();
    }
}
