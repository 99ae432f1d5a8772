/*
 * Receives callbacks from the WeChat app. The activity builds an IWXAPI with WechatApi.APP_ID and
 * passes each launching or new intent to handleIntent, which calls back onReq or onResp on this
 * activity as the handler. Responses are posted on EventBus and the activity then finishes, so it
 * stays open only while a WeChat result is delivered.
 */
package com.eldero.gov.android.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import gov.valbenix.gs.R;
import gov.valbenix.iam.third.wechat.WechatApi;

import unnamed.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append("onCreate handleIntent ").append(getIntent());
        setContentView(R.layout.tacsdk_activity_ebl_wxentry);

        wxApi = WXAPIFactory.createWXAPI(this, WechatApi.APP_ID, true);

        try {
            // handleIntent returns false when the intent carries nothing for the SDK, and the
            // activity then closes instead of staying blank; a thrown error is only printed.
            if (!wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new StringBuilder().append("onNewIntent handleIntent:").append(intent);
        // setIntent comes first so getIntent returns the new intent; the wxApi built in onCreate
        // is reused.
        this.setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat's own requests to the app have nothing to do here.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The login screens wait on EventBus for this answer (SendAuth.Resp, WXLaunchMiniProgram.Resp).
        EventBus.post(resp);
        finish();
    }
}
