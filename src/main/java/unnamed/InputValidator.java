package unnamed;

import java.util.regex.Pattern;

/**
 * 输入校验. The ordinal is the value of InfoItemEdit's XML attribute "validator" (0 when unset).
 */
public enum InputValidator {
    /**
     * 非空
     */
    NotEmpty("(?s).+"),
    /**
     * 身份证号: 15 digits, or 17 digits and a check character
     */
    NatureId("\\d{15}|\\d{17}[\\dXx]") {
        @Override
        public boolean validate(String value) {
            // Only the 18-character form has a check character. A lowercase x is compared as X.
            return super.validate(value) && (value.length() == 15 || checkCode(value) == Character.toUpperCase(value.charAt(17)));
        }
    },
    /**
     * 用户名
     */
    Username("[A-Za-z0-9_]{4,32}"),
    /**
     * 手机号
     */
    Mobile("1\\d{10}"),
    /**
     * 密码
     */
    Password("\\S{6,20}"),
    /**
     * 验证码
     */
    VerifyCode("\\d{4,8}"),
    /**
     * 姓名
     */
    Name("[\\u4e00-\\u9fa5·A-Za-z .]{2,50}"),
    /**
     * 统一社会信用代码 (or a 15-digit registration number)
     */
    CreditCode("[0-9A-Z]{18}|\\d{15}");

    /**
     * One weight for each of the first 17 digits, in order.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final Pattern pattern;

    InputValidator(String regex) {
        pattern = Pattern.compile(regex);
    }

    /**
     * Throws for a type with no validator.
     */
    public static InputValidator fromType(int type) {
        // The ordinal is the index, so reordering or inserting constants changes the meaning of
        // validator values already written in XML.
        return values()[type];
    }

    public boolean validate(String value) {
        return value != null && pattern.matcher(value).matches();
    }

    /**
     * The check character of an 18-character ID number (GB 11643).
     */
    private static char checkCode(String id) {
        // Each of the first 17 digits times its weight, summed, mod 11 picks from CHECK_CODES. For
        // 11010519950505123 the sum is 213 and 213 % 11 = 4, which gives '8'. Callers run the
        // pattern first, so only digits reach this loop.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11);
    }
}
