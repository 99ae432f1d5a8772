/*
 * Maps QR type codes to constants, each code paired with a descriptive label, and looks them up by
 * exact code.
 */
package unnamed;

public enum QrType {

    LOGIN_CORP("CP", "法人登录"),
    LOGIN_NATURAL("NA", "自然人登录"),
    VALIDATE_FACE("FACE", "实人核验-协助浏览器找回密码"),
    AUTH_FACE("GSFACE", "实人核验-协助浏览器实名等级提升开启工商注册"),
    CERT_FACE("CERTFACE", "实人核验-协助浏览器修改证件号码"),
    SECONDFACE("SECONDFACE", "实人核验-协助浏览器二次认证"),
    UPGRADEFACE("UPGRADEFACE", "实人核验-协助浏览器实名等级提升");



    private String code;

    private String label;

    QrType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public static QrType fromCode(String code) {
        for (QrType qrType : QrType.values()) {
            // The code is compared case-sensitively, and a null argument or no match returns null
            // instead of throwing.
            if (qrType.code.equals(code)) {
                return qrType;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        // super.toString() is Enum's own, so the constant name follows the code and the label.
        return "QrType{" +
                "code='" + code + '\'' +
                ", label='" + label + '\'' +
                "} " + super.toString();
    }

}
