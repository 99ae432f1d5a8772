/*
 * Receives WeChat's callbacks: the SDK's handleIntent reads an incoming intent and calls onReq or
 * onResp, and each of those closes the activity, with onResp first forwarding the response over
 * EventBus. The WXAPI instance made in onCreate is kept for intents that arrive later through
 * onNewIntent.
 */
package com.service.android.gov.cn;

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
        new StringBuilder().append("onCreate handleIntent ").append(getIntent()).toString();
        setContentView(R.layout.tacsdk_activity_ebl_wxentry);
        // The true argument asks the SDK to check the WeChat app's signature.
        wxApi = WXAPIFactory.createWXAPI(this, WechatApi.APP_ID, true);
        try {
            // false means the intent held nothing the SDK could dispatch, so no callback will
            // finish the activity and it closes itself.
            if (!wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {//handle Intent
        super.onNewIntent(intent);
        new StringBuilder().append("onNewIntent handleIntent:").append(intent).toString();
        // setIntent makes getIntent return the new intent, which the next line hands to the SDK.
        setIntent(intent);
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
