/*
 * Runs the SDK's identify call with an app ID, transaction number, user name, auth type, card name
 * and card number on a background thread, then passes the FIDOReInfo to a listener on the main
 * thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class IdentifyTask extends AsyncTask<Object, Void, FIDOReInfo>
{
    private String appID;

    private String transNo;

    private String userName;

    private String authType;

    private String cardName;

    private String cardNo;

    private IOnIdentifyListener callback;

    /**
     * Values are stored unchecked, so nulls pass straight through to identify.
     */
    public IdentifyTask(String appID, String transNo, String userName, String authType, String cardName, String cardNo)
    {
        this.appID = appID;
        this.transNo = transNo;
        this.userName = userName;
        this.authType = authType;
        this.cardName = cardName;
        this.cardNo = cardNo;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // execute must receive the Activity first; it is the one value not fixed at construction.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().identify(activity,appID,transNo,userName,authType,cardName,cardNo);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        if (null != this.callback)
        {
            this.callback.onIdentifyDone(reInfo);
        }
    }

    public void setCallback(IOnIdentifyListener callback)
    {
        this.callback = callback;
    }

    public interface IOnIdentifyListener
    {
        void onIdentifyDone(FIDOReInfo reInfo);
    }
}
