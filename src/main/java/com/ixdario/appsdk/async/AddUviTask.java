/*
 * Runs the SDK's addUvi call for the stored transaction number and additional UVI on a background
 * thread, then passes the FIDOReInfo result to an optional listener on the main thread; execute
 * takes no arguments.
 */
package com.ixdario.appsdk.async;

import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;

public class AddUviTask extends AsyncTask<Void, Void, FIDOReInfo>
{
    private String transNo;

    private String additionuvi;

    private IOnAddUviListener callback;

    public AddUviTask(String transNo, String additionuvi)
    {
        this.transNo = transNo;
        this.additionuvi = additionuvi;
    }

    @Override
    protected FIDOReInfo doInBackground(Void... params)
    {
        return FidoAppDirectSDK.getInstance().addUvi(transNo, additionuvi);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // If no listener has been set by the time the result arrives, the result is dropped, so
        // setCallback must come before the task finishes.
        if (null != this.callback)
        {
            this.callback.onAddUviDone(reInfo);
        }
    }

    public void setCallback(IOnAddUviListener callback)
    {
        this.callback = callback;
    }

    public interface IOnAddUviListener
    {
        void onAddUviDone(FIDOReInfo reInfo);
    }
}
