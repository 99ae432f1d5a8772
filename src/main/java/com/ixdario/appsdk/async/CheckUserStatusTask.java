/*
 * Queries the SDK's checkUserStatus for one user, app, transaction, transaction type and auth type
 * on a background thread and delivers the FIDOReInfo to a listener on the main thread. Inputs are
 * fixed at construction and an AsyncTask can be executed only once, so each instance serves one
 * query.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class CheckUserStatusTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String userName;

    private String appID;

    private String transNo;

    private String transType;

    private String authType;

    private IOnCheckUserStatusListener callback;

    public CheckUserStatusTask(String userName, String appID, String transNo, String transType, String authType)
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
        // Only the first execute argument is used, and it must be an Activity.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().checkUserStatus(activity,userName,appID,transNo,
                transType, authType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        if (null != this.callback)
        {
            this.callback.onCheckUserStatusDone(reInfo);
        }
    }

    public void setCallback(IOnCheckUserStatusListener callback)
    {
        this.callback = callback;
    }

    public interface IOnCheckUserStatusListener
    {
        void onCheckUserStatusDone(FIDOReInfo reInfo);
    }
}
