package com.ixdario.appsdk.commlib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fidoalliance.aidl.IUAFOperation;

/**
 * Converts the bound binder to IUAFOperation and passes it to the connector's current listener.
 */
final class UafServiceConnection implements ServiceConnection 
{
	final UafServiceConnector connector;

	UafServiceConnection(UafServiceConnector connector)
	{
		this.connector = connector;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		IUAFOperation operation = IUAFOperation.Stub.asInterface(service);

		if (operation != null)
		{
			// The listener is read when the connection arrives, so it may belong to a later
			// request than the one that bound the service.
			connector.listener.onOperationBound(operation);
		} 
		else 
		{
			connector.listener.onOperationBound(null);
		}
	}

	/**
	 * Disconnects are ignored; no one is told when the service goes away.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
	}
}
