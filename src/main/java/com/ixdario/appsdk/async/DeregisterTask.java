/*
 * Runs the SDK's deregister call for one user, app, transaction, transaction type and auth type on
 * a background thread with the Activity given to execute, and passes the resulting FIDOReInfo to
 * an optional listener on the main thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class DeregisterTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String userName;

    private String appID;

    private String transNo;

    private String transType;

    private String authType;

    private IOnDeregisterListener callback;

    public DeregisterTask(String userName, String appID, String transNo, String transType, String authType)
    {
        this.userName = userName;
        this.appID = appID;
        this.transNo = transNo;
        this.transType = transType;
        this.authType = authType;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // A missing first argument, or one that is not an Activity, throws before the SDK is
        // reached.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().deregister(activity,userName,appID,transNo,transType,authType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // A null listener means the result is discarded.
        if (null != this.callback)
        {
            this.callback.onDeregisterDone(reInfo);
        }
    }

    public void setCallback(IOnDeregisterListener callback)
    {
        this.callback = callback;
    }

    public interface IOnDeregisterListener
    {
        void onDeregisterDone(FIDOReInfo reInfo);
    }
}
