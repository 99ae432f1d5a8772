/*
 * Fullscreen splash showing a version label and a label drawn in a font from assets, then routing
 * after 1.5 seconds on screen: if the "show_confirm" flag in "samr_cfg" is set, to the TacSdk
 * profile screen when logged in or the login screen otherwise, and if not, to ConfirmActivity,
 * which sets that flag. The delayed run is posted in onResume and removed in onPause, so the delay
 * counts only while the screen is visible.
 */
package gov.valbenix.iam.samr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;

public class SplashActivity extends Activity implements Runnable {

    SharedPreferences prefs;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.demo_activity_splash);
        TextView tv = (TextView) findViewById(R.id.demo_version);
        String version = String.format("ver:%s(sdk:%s)", "1.0.24", "0.39-SNAPSHOT");
        tv.setText(version);
        tv = (TextView) findViewById(R.id.demo_label);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts.ttf"));
        prefs = getSharedPreferences("samr_cfg", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new delayed run is posted on every resume; onPause takes back one still waiting.
        handler.postDelayed(this, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if(prefs.getBoolean("show_confirm", false)) {
            if(TacSdk.isLogin()){
                TacSdk.openLoginUserProfileActivity(this);
            }else{
                TacSdk.openLoginActivity(this);
            }
        } else {
            ConfirmActivity.start(this);
        }
        // Finishing after routing keeps Back from returning to the splash.
        finish();
    }

}
