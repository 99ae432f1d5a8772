/*
 * A single shared holder for the ConnectionCallback that each new UafServiceConnection captures.
 * The callback receives the bind result and the bound IUAFOperation, or null.
 */
package com.ixdario.appsdk.commlib;

import org.fidoalliance.aidl.IUAFOperation;

final class UafServiceConnector
{
	private static final UafServiceConnector INSTANCE = new UafServiceConnector ();
    ConnectionCallback listener;

    private UafServiceConnector() {}

    static UafServiceConnector getInstance() 
    {
        return INSTANCE;
    }
    
    public interface ConnectionCallback 
    {
        void onOperationBound(IUAFOperation operation);
        void onBindResult(boolean bound);
    }
}
