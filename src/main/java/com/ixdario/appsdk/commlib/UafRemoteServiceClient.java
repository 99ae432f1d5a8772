/*
 * Sends a UAF request Intent to a FIDO client service in another package through an AIDL binding.
 * The callback is registered in ResponseRegistry, and a ConnectionCallback is installed on the
 * shared UafServiceConnector before bindService is called. The UafServiceConnection created for
 * the bind captures that callback. Once the IUAFOperation arrives, the Intent is handed to process
 * with the callback as its response listener. Bind refusal, a null operation, a RemoteException or
 * an exception while binding each call failureCallback.
 */
package com.ixdario.appsdk.commlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

import org.fidoalliance.aidl.IUAFOperation;
import org.fidoalliance.aidl.IUAFResponseListener;

public final class UafRemoteServiceClient implements ICommunicationClient {

	private Context context;

	UafRemoteServiceClient(Context context) {
		this.context = context;
	}

	ConnectionFailureCallback failureCallback;

	@Override
	public final long sendRequest(String identifier, Object content, final ICommunicationClientResponse callback)
	{
		// identifier has the form "<client package>#<component class>"
		String parts[] = identifier.split("#");
		final Intent intent = (Intent) content;
		ResponseRegistry responseRegistry = new ResponseRegistry();
		responseRegistry.response = callback;
		int requestCode = ResponseRegistry.register(responseRegistry);
		intent.putExtra("requestId", requestCode);

		// The class name comes after the '#', but the package is the caller's own. For example,
		// "a.b#c.D" targets class c.D inside this app's package. An identifier with no '#' throws
		// here, outside the try.
		intent.setComponent(new ComponentName(context, parts[1]));

		final UafServiceConnector connector = UafServiceConnector.getInstance();
		// This replaces the listener on the shared singleton; the connection made below keeps this
		// request's own listener.
		connector.listener = new UafServiceConnector.ConnectionCallback() {
@Override
			public void onOperationBound(final IUAFOperation operation) {
				if (operation != null)
				{
					try
					{
					       // The callback must also implement IUAFResponseListener. Otherwise this
					       // cast throws ClassCastException, which the RemoteException catch does
					       // not handle.
					       operation.process(intent, (IUAFResponseListener)callback);
					}

					catch (RemoteException e)
					{
					   // CommunicationClientFactory sets this field when it creates the client.
					   failureCallback.onConnectionFailed();
					   e.printStackTrace();
					}
				}
				else
				{
					failureCallback.onConnectionFailed();
				}
			}
			@Override
			public void onBindResult(boolean bound) {
				if (!bound)
				{
					failureCallback.onConnectionFailed();
				}
			}
		};
		
		try
		{
		   Context context = this.context;
		   String packageName = parts[0];
		   // These three guards only log. Nothing is bound, failureCallback is not called, and the
		   // request code is still returned.
		   if(context == null)
		   {
			   Log.wtf("UafRemoteServiceConnect", "try bind fido client service, context is null");
		   }
		   else if ( TextUtils.isEmpty(packageName))
		   {
			   Log.wtf("UafRemoteServiceConnect", "try bind fido client service, target pkg name not set");
		   }
		   else if (connector.listener == null)
		   {
			   Log.wtf("UafRemoteServiceConnect","fido client service connection status callback must be not null");
		   }
		   else
		   {
			   Intent bindIntent = new Intent();
			   bindIntent.setAction("org.fidoalliance.aidl.FIDO_OPERATION");
			   bindIntent.setType("application/fido.uaf_client+json");
			   bindIntent.setPackage(packageName);
			   // The connection is created here, so it captures the listener just installed.
			   // bindService's boolean result goes straight to onBindResult, and false reports a
			   // connection failure.
			   connector.listener.onBindResult(context.bindService(bindIntent, new UafServiceConnection(connector), Context.BIND_AUTO_CREATE));
		   }
		   
		}
		catch (Exception e)
		{
			failureCallback.onConnectionFailed();
			e.printStackTrace();
		}
		// The code is returned whether or not binding succeeded.
		return requestCode;
	}

	public interface ConnectionFailureCallback
	{
		public void onConnectionFailed();
	}
}
