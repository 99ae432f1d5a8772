// Stand-in for the WeChat app (package com.tencent.mm), a host program that isn't here. The real open SDK's
// sendReq finds no WeChat and sends nothing; a run or test plays WeChat's part through this class, answering
// the app's pending auth or mini-program request the way WeChat does: it starts the app's WXEntryActivity
// with the response in the intent (Resp.toBundle, checksummed by the SDK's own MMessageActV2), which the
// SDK's handleIntent reads back into a Resp and hands to onResp.
package com.tencent.mm;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WechatApp {

    /** The activity WeChat answers; the app registers two, this one is used unless a run sets another. */
    public static String entryActivity = "com.eldero.gov.android.activity.wxapi.WXEntryActivity";

    private WechatApp() {
    }

    /** The user approves (errCode 0, with the code to log in with), denies (-4) or cancels (-2) the login. */
    public static boolean answerAuth(Context context, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return answer(context, resp);
    }

    /** The mini program returns to the app (errCode 0 when the user confirmed in it). */
    public static boolean answerMiniProgram(Context context, int errCode, String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = errCode;
        resp.extMsg = extMsg;
        return answer(context, resp);
    }

    private static boolean answer(Context context, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = entryActivity;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 0; // a plain startActivity, not through a PendingIntent
        return MMessageActV2.send(context, args);
    }
}
