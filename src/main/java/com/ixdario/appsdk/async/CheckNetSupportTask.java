/*
 * Runs the SDK's checkNetSupport query on a background thread for the stored transaction number,
 * app ID, transaction type and array of auth types, and reports the FIDOReInfo to a listener on
 * the main thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class CheckNetSupportTask extends AsyncTask<Object, Void, FIDOReInfo>
{

    private String transNo;

    private String appID;

    private String transType;

    private String[] authType;

    private IOnCheckNetSupportListener callback;

    public CheckNetSupportTask(String transNo, String appID, String transType, String[] authType)
    {
        this.transNo = transNo;
        this.appID = appID;
        this.transType = transType;
        this.authType = authType;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // The caller passes the Activity as the first execute argument; any further elements are
        // ignored.
        Activity activity = (Activity)params[0];

        return FidoAppDirectSDK.getInstance()
                .checkNetSupport(activity,transNo,appID,transType,authType);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // Without a listener the result is simply discarded.
        if (null != this.callback)
        {
            this.callback.onCheckNetSupportDone(reInfo);
        }
    }

    public void setCallback(IOnCheckNetSupportListener callback)
    {
        this.callback = callback;
    }

    public interface IOnCheckNetSupportListener
    {
        void onCheckNetSupportDone(FIDOReInfo reInfo);
    }
}
