/*
 * Keeps pending response callbacks keyed by integer request codes. register gives each entry the
 * next value of one counter shared by all instances. find removes the entry and hands it back, so
 * each code resolves at most once.
 */
package com.ixdario.appsdk.commlib;

import android.annotation.SuppressLint;

import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public final class ResponseRegistry
{
    private boolean active = true;
    
	/**
	 * A plain HashMap with no synchronization; an entry is removed when its response is found.
	 */
	private static Map <Integer, ResponseRegistry> callbacks = new HashMap<Integer, ResponseRegistry> (4);
	/**
	 * The first code issued is 1. incrementAndGet gives distinct codes even to concurrent callers.
	 */
	private static AtomicInteger requestCounter = new AtomicInteger (0);   		 
		
	ICommunicationClientResponse response;
	
	public static int register(ResponseRegistry callback)
    {
        int requestCode = requestCounter.incrementAndGet();
        callbacks.put(requestCode, callback);
        return requestCode;
    }

    public static ResponseRegistry find(int requestCode) {
        // Returns null for a code that was never registered or was already found.
        return callbacks.remove(requestCode);
    } 
}
