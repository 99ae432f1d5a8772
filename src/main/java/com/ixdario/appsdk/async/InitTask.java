/*
 * Performs SDK initialisation off the main thread: the constructor keeps the FIDO parameters, the
 * plugin-to-adapter map and the cloud key, secret and app ID, doInBackground passes them with the
 * Activity from execute to the SDK's init, and onPostExecute reports the FIDOReInfo to a listener
 * on the main thread.
 */
package com.ixdario.appsdk.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;
import com.ixdario.appsdk.commlib.api.FidoParam;
import com.ixdario.appsdk.commlib.api.IGmrzAdapter;
import com.ixdario.appsdk.commlib.api.UACPlugin;

import java.util.Map;

public class InitTask extends AsyncTask<Object, Void, FIDOReInfo>
{

    private FidoParam fidoParam;

    /**
     * Each UACPlugin key maps to an IGmrzAdapter; the constructor stores the caller's map
     * reference rather than a copy.
     */
    private Map<UACPlugin, IGmrzAdapter> supportMap;

    private String cloudKey;

    private String cloudSecret;

    private String appId;

    private IOnInitListener callback;

    public InitTask(FidoParam fidoParam, Map<UACPlugin, IGmrzAdapter> supportMap, String cloudKey, String cloudSecret,
            String appId)
    {
        this.fidoParam = fidoParam;
        this.supportMap = supportMap;
        this.cloudKey = cloudKey;
        this.cloudSecret = cloudSecret;
        this.appId = appId;
    }

    @Override
    protected FIDOReInfo doInBackground(Object... params)
    {
        // Only element 0 is read, cast to Activity.
        Activity activity = (Activity)params[0];
        return FidoAppDirectSDK.getInstance()
                .init(activity, fidoParam, supportMap, cloudKey, cloudSecret, appId);
    }

    @Override
    protected void onPostExecute(FIDOReInfo reInfo)
    {
        // The init outcome is dropped if no listener was registered before the task completed.
        if (null != this.callback)
        {
            this.callback.onInitDone(reInfo);
        }

    }

    public void setCallback(IOnInitListener callback)
    {
        this.callback = callback;
    }

    public interface IOnInitListener
    {
        void onInitDone(FIDOReInfo reInfo);
    }
}
