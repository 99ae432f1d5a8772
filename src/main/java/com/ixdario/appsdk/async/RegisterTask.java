/*
 * Runs the SDK's register call on a background thread for an app ID, transaction number, user
 * name, transaction type, auth type and forceRegOpType value, then returns the FIDOReInfo to a
 * listener on the main thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class RegisterTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String appID;

    private String transNo;

    private String userName;

    private String transType;

    private String authType;

    private String forceRegOpType;

    private IOnRegisterListener callback;

    public RegisterTask(String appID, String transNo, String userName, String transType, String authType, String forceRegOpType)
    {
        this.appID = appID;
        this.transNo = transNo;
        this.userName = userName;
        this.transType = transType;
        this.authType = authType;
        this.forceRegOpType = forceRegOpType;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // The Activity comes from the first execute argument; every other input is fixed by the
        // constructor.
        Activity activity = (Activity)params[0];

        return FidoAppDirectSDK.getInstance()
                .register(activity,appID,transNo,userName,transType,authType,forceRegOpType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // If setCallback was never called, the result is discarded.
        if (null != this.callback)
        {
            this.callback.onRegisterDone(reInfo);
        }

    }

    public void setCallback(IOnRegisterListener callback)
    {
        this.callback = callback;
    }

    public interface IOnRegisterListener
    {
        void onRegisterDone(FIDOReInfo reInfo);
    }
}
