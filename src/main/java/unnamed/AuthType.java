/*
 * Lists login and authentication methods, each with a display label. The corporate account kinds
 * also carry a numeric code. Lookups go by exact constant name or by that code.
 */
package unnamed;

import android.text.TextUtils;

public enum AuthType {


    PASSWORD("密码"), FACE("人脸"), HOOFOO("密钥分割"), ALIPAY("支付宝"), WECHAT("微信"), ESSCLOGIN("电子社保卡"),

    FIDO_FP("指纹"), FIDO_GESTURE("手势"), FIDO_FACE("人脸"), FIDO_VOICE("声纹"),

    CORP_NATURE("法人以自然人身份"), CORP_PRIME("法人主账号", "2001"), CORP_UKEY("法人Ukey账号", "2002"),
    CORP_EBL("法人电子营业执照账号", "2003"), CORP_AGENTER("法人经办人账号", "2004");

    String displayName;
    String code;

    AuthType(String displayName) {
        // Constants built with only a label get an empty code, which fromCode can never match.
        this(displayName, "");
    }

    AuthType(String displayName, String code) {
        this.displayName = displayName;
        this.code = code;
    }

    public static AuthType fromName(String name) {
        for (AuthType authType: values()) {
            // The comparison is exact and case-sensitive, and an unknown name gives null.
            if (authType.name().equals(name)) {
                return authType;
            }
        }
        return null;
    }

    public static AuthType fromCode(String code) {
        // A null or empty code returns null at once; for example, "2003" returns CORP_EBL.
        if (!TextUtils.isEmpty(code)) {
            for (AuthType authType: values()) {
                if (TextUtils.equals(code, authType.code)) {
                    return authType;
                }
            }
        }
        return null;
    }

}
