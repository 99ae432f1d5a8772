// Stand-in for com.pingan.ai.request.biap.Biap of the Ping An ESSC (electronic social-security card) SDK, which
// no public registry serves: it names the ESSC pages the SDK opens. Their host is a setting, baseUrl, that a run
// or test points at this machine.
package com.pingan.ai.request.biap;

public class Biap {

    private static final Biap INSTANCE = new Biap();

    public static String baseUrl = "http://127.0.0.1:8080/essc";

    public static Biap getInstance() {
        return INSTANCE;
    }

    /** 授权登录页 */
    public String getImpowerLogin() {
        return baseUrl + "/impowerLogin";
    }

    /** 电子社保卡首页 */
    public String getIndexUrl() {
        return baseUrl + "/index";
    }
}
