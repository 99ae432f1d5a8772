/*
 * Asks the SDK's checkSupport on a background thread about a single auth type, using the Activity
 * passed to execute, and returns the FIDOReInfo to an optional listener on the main thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class CheckSupportTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String authType;

    private IOnCheckSupportListener callback;

    public CheckSupportTask(String authType)
    {
        this.authType = authType;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // Throws if execute was called without an Activity as its first argument.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().checkSupport(activity,authType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        if (null != this.callback)
        {
            this.callback.onCheckSupportDone(reInfo);
        }
    }

    public void setCallback(IOnCheckSupportListener callback)
    {
        this.callback = callback;
    }

    public interface IOnCheckSupportListener
    {
        void onCheckSupportDone(FIDOReInfo reInfo);
    }
}
