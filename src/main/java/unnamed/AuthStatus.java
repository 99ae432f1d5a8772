/*
 * Four authorization states, each pairing a display label with a string code, and fromCode maps a
 * code back to its state.
 */
package unnamed;

public enum AuthStatus {

    /**
     * 无法授权
     */
    NO_NATURAL("无法授权", "0"),
    /**
     * 未授权
     */
    UNAUTHORIZED("未授权", "1"),
    /**
     * 待确认
     */
    WAIT_CONFIRM("待确认", "2"),
    /**
     * 已授权
     */
    AUTHORIZED("已授权", "3");

    public String label;
    private String code;

    AuthStatus(String label, String code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Linear search over values(). An unknown code such as "4", or a null code (equals(null) is
     * false), matches nothing and yields null rather than an exception, so callers must handle
     * null.
     */
    public static AuthStatus fromCode(String code) {
        for (AuthStatus item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    public final boolean isUnauthorized() {
        return this == UNAUTHORIZED;
    }

    @Override
    public String toString() {
        return "AgenterStatus{" +
                "label='" + label + '\'' +
                ", code='" + code + '\'' +
                "} " + super.toString();
    }
}
