/*
 * Six ordered classes, each pairing a level code from RC00 to RC05 with two labels; fromLevel maps
 * a code back to its constant, and gt and lt compare by declaration order.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

public enum AutonymClass {
    CLASS_0("RC00", "未实名", "未实名"),
    CLASS_1("RC01", "一级", "一级"),
    CLASS_2("RC02", "二级", "二级"),
    CLASS_3("RC03", "三级", "初级"),
    CLASS_4("RC04", "四级", "中级"),
    CLASS_5("RC05", "五级", "高级");

    private final String level;
    private final String label;
    private final String nickLabel;

    AutonymClass(String level, String label, String nickLabel) {
        this.level = level;
        this.label = label;
        this.nickLabel = nickLabel;
    }


    /**
     * get AutonymClass by level, CLASS_0 if no level matches
     *
     * @param level
     * @return AutonymClass
     */
    public static AutonymClass fromLevel(String level) {
        // Defaults to CLASS_0 so unknown or null codes such as "RC09" fall back to it, and calling
        // equals on the constant side tolerates a null argument.
        AutonymClass ret = CLASS_0;
        for (AutonymClass e : AutonymClass.values()) {
            if (e.level.equals(level)) {
                ret = e;
                break;
            }
        }
        return ret;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLevel() {
        return level;
    }

    public final String getNickLabel() {
        return nickLabel;
    }

    /**
     * Compares ordinals, so reordering the constants changes results; for example,
     * CLASS_3.gt(CLASS_1) is true.
     */
    public final boolean gt(AutonymClass ac) {
        return this.ordinal() > ac.ordinal();
    }

    public final boolean lt(AutonymClass ac) {
        return this.ordinal() < ac.ordinal();
    }


}
