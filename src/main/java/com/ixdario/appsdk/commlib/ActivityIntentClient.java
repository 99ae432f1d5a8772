/*
 * Sends a request by starting IntentHelperActivity with the given Intent. The callback is first
 * stored in ResponseRegistry under a new request code, and that code travels in the "requestId"
 * extra so it can be matched back to this request. sendRequest returns that same code.
 */
package com.ixdario.appsdk.commlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

public final class ActivityIntentClient implements ICommunicationClient {

    private Context context;

    ActivityIntentClient(Context context) {
        this.context = context;
    }

    @Override
    public final long sendRequest(String identifier, Object content, final ICommunicationClientResponse callback)
    {
		// The content must be an Intent, or this cast throws ClassCastException. setClass replaces
		// any target the caller had set.
		final Intent intent = (Intent) content;
        intent.setClass(context, IntentHelperActivity.class);
		// A context that is not an Activity can only start an activity in a new task, so the flag
		// is required here.
		if (!(context instanceof Activity))
		{
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

        ResponseRegistry responseRegistry = new ResponseRegistry();
        responseRegistry.response = callback;
        int requestCode = ResponseRegistry.register(responseRegistry);
        
        // Code that reads this extra can pass it to ResponseRegistry.find to get this callback
        // back, once only.
        intent.putExtra("requestId", requestCode);
        
        if (!(context instanceof Activity))
        {
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
        }
        else {
        	((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				   	context.startActivity(intent);
				}
			});
        }
        
        return requestCode;
    }
}
