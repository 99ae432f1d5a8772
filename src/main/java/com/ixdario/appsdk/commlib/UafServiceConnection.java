package com.ixdario.appsdk.commlib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fidoalliance.aidl.IUAFOperation;

/**
 * Converts the bound binder to IUAFOperation and passes it to the listener that the connector
 * held when this connection was made, the one of the request that bound it.
 */
final class UafServiceConnection implements ServiceConnection 
{
	final UafServiceConnector connector;
	final UafServiceConnector.ConnectionCallback listener;

	UafServiceConnection(UafServiceConnector connector)
	{
		this.connector = connector;
		this.listener = connector.listener;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		IUAFOperation operation = IUAFOperation.Stub.asInterface(service);

		if (operation != null)
		{
			listener.onOperationBound(operation);
		} 
		else 
		{
			listener.onOperationBound(null);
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
