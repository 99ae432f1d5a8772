/*
 * Holds process-wide interface settings in static fields, read and written through static
 * accessors without any instance.
 */
package gov.valbenix.iam.tacsdk.api;

import android.content.Intent;

/**
 * 界面配置
 */
public class UiConf {
    /**
     * Starts true, so the authorization prompt shows until setShowNaturalCorpAuthorize(false) is
     * called.
     */
    private static boolean showNaturalCorpAuthorize = true;
    /**
     * getBuglyAppId returns this fixed default until setBuglyAppId replaces it.
     */
    private static String buglyAppId = "YOUR_BUGLY_APP_ID";
    private static boolean showQrinfoScan = false;
    /**
     * Both intents stay null until their setters run, so callers of the getters must allow for
     * null.
     */
    private static Intent loginIntent;
    private static Intent profileIntent;

    public static boolean isShowNaturalCorpAuthorize() {
        return showNaturalCorpAuthorize;
    }

    /**
     * 设置自然人的时候是否授权法人设备
     *
     * @param show 是否显示授权提示
     */
    public static void setShowNaturalCorpAuthorize(boolean show) {
        UiConf.showNaturalCorpAuthorize = show;
    }


    public static String getBuglyAppId() {
        return buglyAppId;
    }

    /**
     * 设置bugly的id
     */
    public static void setBuglyAppId(String appId) {
        buglyAppId = appId;
    }

    public static void setShowQrinfoScan(boolean show) {
        showQrinfoScan = show;
    }

    public static boolean isShowQrinfoScan() {
        return showQrinfoScan;
    }

    public static Intent getLoginIntent() {
        return loginIntent;
    }

    public static void setLoginIntent(Intent intent) {
        UiConf.loginIntent = intent;
    }

    public static Intent getProfileIntent() {
        return profileIntent;
    }

    public static void setProfileIntent(Intent intent) {
        UiConf.profileIntent = intent;
    }
}
