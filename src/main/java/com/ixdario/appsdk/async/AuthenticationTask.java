/*
 * Wraps the SDK's authentication call in an AsyncTask: the constructor stores the transaction
 * details, doInBackground runs the call on a worker thread with the Activity supplied to execute,
 * and onPostExecute delivers the FIDOReInfo to the listener on the main thread. The listener is
 * optional and may be set after construction.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

import org.json.JSONArray;

public class AuthenticationTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String userName;

    private String appID;

    private String transNo;

    private String transType;

    private JSONArray authType;

    private String transactionText;

    private IOnAuthenticationListener callback;

    public AuthenticationTask(String userName, String appID, String transNo, String transType, JSONArray authType,
            String transactionText)
    {
        this.userName = userName;
        this.appID = appID;
        this.transNo = transNo;
        this.transType = transType;
        this.authType = authType;
        this.transactionText = transactionText;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // execute must be given the Activity as its first argument; an empty call or an argument
        // of another type fails here with an exception.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().authentication(activity,userName,appID,transNo,transType,authType,transactionText);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        if (null != this.callback)
        {
            this.callback.onAuthenticationDone(reInfo);
        }
    }

    public void setCallback(IOnAuthenticationListener callback)
    {
        this.callback = callback;
    }

    public interface IOnAuthenticationListener
    {
        void onAuthenticationDone(FIDOReInfo reInfo);
    }
}
