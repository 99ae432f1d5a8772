/*
 * Lists four secondary-authentication kinds, each holding a Chinese label in its info field.
 */
package gov.valbenix.iam.tacsdk.api;

/**
 * 二次认证类型.
 */
public enum ReauthMode {
    PASSWORD("密码"),
    REAL_NAME("实名"),
    REAL_MAN("实人"),
    REAL_IDCARD("实人实证");

    private String info;

    private ReauthMode(String info) {
        this.info = info;
    }
}
