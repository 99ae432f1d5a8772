package com.service.android.gov.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import gov.valbenix.iam.third.wechat.WechatApi;

import unnamed.R2;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a log message and drops it; it has no effect.
        new StringBuilder().append("onCreate handleIntent ").append(getIntent()).toString();
        setContentView(R2.layout.tacsdk_activity_ebl_wxentry);
        wxApi = WXAPIFactory.createWXAPI(this, WechatApi.appId, true);
        try {
            // handleIntent returns false when the intent is not a WeChat callback, and the
            // activity then closes itself.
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
        // Replacing the stored intent keeps getIntent in step with the latest WeChat callback.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }
}
