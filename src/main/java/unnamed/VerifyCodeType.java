/*
 * Names the purposes of verification codes, each pairing a type string, read through the public
 * field, with a description.
 */
package unnamed;

/**
 * 验证码类型
 */
public enum VerifyCodeType {

    ZCYW("zcyw", "注册业务"),
    MMZH("mmzh", "找回密码"),
    XGSJH("xgsjh", "修改手机号"),
    GXZH("gxzh", "更新账号"),
    XGMM("xgmm", "修改密码验证码"),
    JHZH("jhzh", "激活账号"),
    XGZJ("xgzj", "修改证件"),
    BDZHZFB("bdzh_zfb", "绑定账号支付宝"),
    BDZHWX("bdzh_wx", "绑定账号微信"),
    /**
     * RETRIEVE_PHONE uses the same type string, zcyw, as ZCYW, so the two cannot be told apart by
     * type.
     */
    RETRIEVE_PHONE("zcyw", "找回手机验证码");

    public String type;
    private final String info;

    VerifyCodeType(String type, String info) {
        this.type = type;
        this.info = info;
    }

    @Override
    public final String toString() {
        // The constant name from Enum's toString follows the type and the description.
        return "VerifyCodeType{" +
                "type='" + type + '\'' +
                ", info='" + info + '\'' +
                "} " + super.toString();
    }

}
