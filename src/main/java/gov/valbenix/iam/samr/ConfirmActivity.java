/*
 * Shows a notice page from app assets with one button. Opened by start, the button stays disabled
 * through a five-second countdown, after which the "show_confirm" flag in "samr_cfg" preferences
 * is set and a click goes to the profile screen when logged in or the login screen otherwise.
 * Opened by startWithoutCountDown, the flag is set at once and a click only closes the page.
 * SplashActivity reads the same flag to decide whether to open this page again.
 */
package gov.valbenix.iam.samr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.ui.BaseActivity;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;

    private WebView webView;

    private boolean isCountDown;

    /**
     * commit writes synchronously, so the flag is stored before the button is enabled.
     */
    private void saveConfirmShown(){
        SharedPreferences prefs = getSharedPreferences("samr_cfg", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("show_confirm", true).commit();
    }

    public static void start(Activity activity){
        Intent intent = new Intent(activity, ConfirmActivity.class);
        activity.startActivity(intent);
    }

    public static void startWithoutCountDown(Activity activity){
        Intent intent = new Intent(activity, ConfirmActivity.class);
        intent.putExtra("isCountDown", false);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(!isCountDown){
            finish();
            return;
        }
        if(TacSdk.isLogin()){
            TacSdk.openLoginUserProfileActivity(this);
        }else{
            TacSdk.openLoginActivity(this);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samr_hint_confirm);
        // Defaults to true, so start, which adds no extra, gets the countdown.
        isCountDown = getIntent().getBooleanExtra("isCountDown", true);
        webView = (WebView) findViewById(R.id.samr_confirm);
        confirmButton = (Button) findViewById(R.id.samr_confirm_btn);
        webView.loadUrl("file:///android_asset/samr_hint.html");
        if(isCountDown){
            //start count down
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(this);
            confirmButton.setText("5s");
            new CountDownTimer(5000L, 1000L){
                @Override
                public final void onFinish(){
                    // The flag is written only when the timer runs out, so leaving within five
                    // seconds keeps the notice due on the next launch.
                    saveConfirmShown();
                    confirmButton.setText(R.string.tacsdk_ok);
                    confirmButton.setEnabled(true);
                }

                @Override
                public final void onTick(long millisUntilFinished){
                    //show count down msg
                    confirmButton.setText(millisUntilFinished / 1000L + "s");
                }
            }.start();
        }else{
            saveConfirmShown();
            confirmButton.setOnClickListener(this);
            confirmButton.setText(R.string.tacsdk_ok);
            confirmButton.setEnabled(true);
        }
    }
}
