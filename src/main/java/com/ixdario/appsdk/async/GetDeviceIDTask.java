/*
 * Fetches a device ID string from the SDK on a background thread using the Activity passed to
 * execute, and gives it to an optional listener on the main thread. There are no constructor
 * inputs, so the Activity is the task's only input.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FidoAppDirectSDK;

public class GetDeviceIDTask extends AsyncTask<Object, Void, String>
{
    private IOnGetDeviceIDListener callback;

    @Override
    protected String doInBackground(Object... params)
    {
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance().getDeviceID(activity);
    }

    @Override
    protected void onPostExecute(String deviceID)
    {
        if (null != this.callback)
        {
            this.callback.onGetDeviceIDDone(deviceID);
        }
    }

    public void setCallback(IOnGetDeviceIDListener callback)
    {
        this.callback = callback;
    }

    public interface IOnGetDeviceIDListener
    {
        void onGetDeviceIDDone(String deviceID);
    }
}
