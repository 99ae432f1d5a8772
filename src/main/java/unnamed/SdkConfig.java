package unnamed;

/**
 * SDK配置, filled by TacSdk: debug follows TacSdk.setDebug, environment.baseUrl is the server
 * host given to TacSdk.init.
 */
public final class SdkConfig {

    /**
     * Static and not volatile, so it should be set before other threads read it.
     */
    public static boolean debug;

    /**
     * One shared instance for the process; its fields are changed in place.
     */
    public static final Environment environment = new Environment();

    private SdkConfig() {
    }

    /**
     * The server address and the channel credentials of the electronic social security card
     * service.
     */
    public static final class Environment {
        /**
         * 渠道号
         */
        public String appId = "YOUR_ESSC_CHANNEL_NO";
        /**
         * 渠道密钥
         */
        public String appSecret = "YOUR_ESSC_ACCESS_KEY";
        /**
         * 服务器地址
         */
        public String baseUrl;
    }
}
