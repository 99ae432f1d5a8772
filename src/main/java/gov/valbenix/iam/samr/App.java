/*
 * Sets up the process on start: keeps the application in a static field, takes the TacSdk server
 * host from the "server" entry of the "config" preferences with a built-in default, gives every
 * VerifyCodeType the same type value, starts Bugly and then TacSdk, and registers the login and
 * profile screens with UiConf.
 */
package gov.valbenix.iam.samr;

import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.Bugly;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.UiConf;

import unnamed.VerifyCodeType;

public class App extends MultiDexApplication {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        SharedPreferences preferences = instance.getSharedPreferences("config", MODE_PRIVATE);
        String host = preferences.getString("server", "http://server.example");

        VerifyCodeType[] types = VerifyCodeType.values();
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            VerifyCodeType verifyCodeType = types[i];
            verifyCodeType.type = "sms_scjg_003";
        }

        TacSdk.setDebug(false);

        UiConf.setBuglyAppId("YOUR_BUGLY_APP_ID");

        // A Bugly init failure is printed and ignored so that the TacSdk setup below still runs.
        try {
            Bugly.init(this, UiConf.getBuglyAppId(), false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        TacSdk.init(this, host);
        UiConf.setShowNaturalCorpAuthorize(false);
        UiConf.setLoginIntent(LoginActivity.createIntent(this));
        UiConf.setProfileIntent(MainActivity.createIntent(this));
    }

}
