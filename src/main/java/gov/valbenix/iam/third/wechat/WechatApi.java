package gov.valbenix.iam.third.wechat;

import android.content.Context;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import gov.valbenix.iam.tacsdk.rpc.msg.EBLQrInfo;

/**
 * 微信开放平台接入: sends the app's requests to WeChat. WeChat answers through WXEntryActivity,
 * which posts the response on EventBus.
 */
public final class WechatApi {

    /**
     * 微信开放平台分配的 AppID (placeholder: the real one is issued to the app's maker)
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 电子营业执照小程序的原始 ID 和页面路径 (placeholders)
     */
    private static final String EBL_MINI_PROGRAM_ID = "YOUR_EBL_MINI_PROGRAM_ID";
    private static final String EBL_MINI_PROGRAM_PATH = "YOUR_EBL_MINI_PROGRAM_PATH";

    private WechatApi() {
    }

    private static IWXAPI createApi(Context context) {
        // true asks the WeChat SDK to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // Registered on every call, since each request builds a fresh IWXAPI.
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 请求微信授权登录; the answer is a SendAuth.Resp with the code to log in with.
     */
    public static void sendAuthRequest(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile, not only the openid.
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in the response, so the response can be matched to this
        // request.
        req.state = String.valueOf(System.currentTimeMillis());
        createApi(context).sendReq(req);
    }

    /**
     * 打开电子营业执照小程序, handing it the qrid, random and sysName the server issued; the
     * answer is a WXLaunchMiniProgram.Resp.
     */
    public static void launchMiniProgram(Context context, EBLQrInfo info) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = EBL_MINI_PROGRAM_ID;
        // Each value is percent-encoded, so an & or = inside it cannot split the query.
        req.path = EBL_MINI_PROGRAM_PATH + "?qrid=" + Uri.encode(info.getQrid())
                + "&random=" + Uri.encode(info.getRandom()) + "&sysName=" + Uri.encode(info.getSysName());
        // RELEASE opens the published mini program, not a trial or development build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        createApi(context).sendReq(req);
    }
}
