/*
 * Holds the settings for each environment: the API prefix, the accessId added to signed requests,
 * the salt appended before hashing, and the key that AnnotatedStringConverter uses to encrypt
 * annotated parameters.
 */
package unnamed;

/**
 * APP运行环境
 */
public enum AppEnv {
    ENV(
            // 请求API的前缀
            "",
            // 请求头中的accessId
            "YOUR_ACCESS_ID",
            // 签名用的盐
            "YOUR_SIGN_KEY",
            // 请求参数加密的键（SM4密钥，须为16字节）
            "YOUR_APP_KEY_16B"
    );

    /**
     * 请求API的前缀
     */
    public final String prefix;
    /**
     * 请求头中的accessId
     */
    public final String accessId;
    /**
     * 签名用的盐
     */
    public final String signKey;
    /**
     * 请求参数加密的键
     */
    public final String appId;

    /**
     * 构造方法
     */
    AppEnv(String prefix, String accessId, String signKey, String appId) {
        this.prefix = prefix;
        this.accessId = accessId;
        this.signKey = signKey;
        this.appId = appId;
    }

    /**
     * 根据请求API的前缀获取APP运行环境
     */
    public static AppEnv fromCode(String prefix) {
        // The prefix must not be null, because equals is called on it. Unknown prefixes fall back
        // to ENV, and since ENV is the only constant, any non-null prefix returns it.
        for (AppEnv appEnv: values()) {
            if (prefix.equals(appEnv.prefix)) {
                return appEnv;
            }
        }
        return AppEnv.ENV;
    }


}
