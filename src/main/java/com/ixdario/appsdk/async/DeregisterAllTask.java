/*
 * Calls the SDK's deregisterAll for a user, app and transaction over a JSON array of auth types on
 * a worker thread, then hands the FIDOReInfo to the listener on the main thread. Unlike
 * DeregisterTask, it takes no transaction type.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

import org.json.JSONArray;

public class DeregisterAllTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String userName;

    private String appID;

    private String transNo;

    private JSONArray authType;

    private IOnDeregisterAllListener callback;

    public DeregisterAllTask(String userName, String appID, String transNo, JSONArray authType)
    {
        this.userName = userName;
        this.appID = appID;
        this.transNo = transNo;
        this.authType = authType;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // The Activity must be the first argument given to execute.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().deregisterAll(activity,userName,appID,transNo,authType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // This runs on the main thread, so the listener may update UI; with no listener set the
        // result is lost.
        if (null != this.callback)
        {
            this.callback.onDeregisterAllDone(reInfo);
        }
    }

    public void setCallback(IOnDeregisterAllListener callback)
    {
        this.callback = callback;
    }

    public interface IOnDeregisterAllListener
    {
        void onDeregisterAllDone(FIDOReInfo reInfo);
    }
}
