// Stand-in for the identity server behind TacSdkService: its accounts, codes, tokens, corporations and agents.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import standin.StandInServer.Fail;
import standin.StandInServer.Raw;
import standin.StandInServer.Req;
import standin.StandInServer.Seed;

/**
 * 服务端状态与各接口的处理：自然人、法人、经办人、短信验证码、令牌会话、二维码。
 */
final class Identity {

    static final long TOKEN_LIFE = 30 * 60 * 1000L;
    static final long REFRESH_LIFE = 7 * 24 * 3600 * 1000L;
    static final long SMS_LIFE = 5 * 60 * 1000L;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** 本服务所服务的应用包名，身份证读卡应答以之计算 */
    private static final String APP_PACKAGE = "gov.valbenix.gs";
    private static final String[][] CORP_TYPES = {{"01", "企业法人"}, {"02", "个体工商户"}, {"03", "农民专业合作社"},
            {"04", "事业单位"}, {"05", "社会团体"}};
    private static final String[][] CERT_TYPES = {{"111", "身份证"}, {"414", "普通护照"}, {"516", "港澳居民来往内地通行证"},
            {"511", "台湾居民来往大陆通行证"}, {"553", "外国人永久居留身份证"}};

    static final class Person {
        String userId = id("U");
        String loginNo;
        String mobile;
        String cert;
        String certType = "111";
        String nation = "";
        String name;
        String from;
        String to;
        String password;
        String registered = today();
        String realDate = "";
        int level;
        boolean active = true;
        boolean hoofoo;
        boolean protect;
        String device;
        String ticket;
        String gongTag = "0";
        String gongEnd = "";
        String wechat;
        String alipay;
        String sscNo = "";
    }

    static final class Corp {
        String key = id("C");
        String loginNo;
        String password;
        String name;
        String creditNo;
        String type;
        String legalName;
        String legalCert;
        String legalFrom;
        String legalTo;
        String legalMobile;
        String registered = today();
        boolean active = true;
        final List<Agent> agents = new ArrayList<>();
    }

    static final class Agent {
        String key = id("A");
        String loginNo;
        String password;
        String name;
        String cert;
        String certFrom;
        String certTo;
        String mobile;
        String from;
        String to;
        /** 授权状态："1" 未授权，"2" 待自然人确认，"3" 已授权（无自然人账号时显示 "0"） */
        String auth = "1";
        Corp corp;
    }

    static final class Session {
        String token = id("T");
        String refresh = id("R");
        String accountType = "";
        String loginType = "";
        Person person;
        Corp corp;
        Agent agent;
        long expires = System.currentTimeMillis() + TOKEN_LIFE;
        long refreshExpires = System.currentTimeMillis() + REFRESH_LIFE;
        boolean revoked;
    }

    static final class Code {
        final String code;
        final long expires = System.currentTimeMillis() + SMS_LIFE;
        boolean checked;

        Code(String code) {
            this.code = code;
        }
    }

    /** 法人找回密码/激活的短信流程 */
    static final class Service {
        Corp corp;
        String mobile;
        boolean verified;
    }

    static final class Qr {
        String type;
        String status = "0";
        String by = "";
        long expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        Corp corp;
    }

    final List<Person> persons = new ArrayList<>();
    final List<Corp> corps = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, Service> services = new HashMap<>();
    final Map<String, Qr> qrs = new HashMap<>();
    final Map<String, String> streams = new HashMap<>();
    /** 最近签发的电子营业执照 qrid（小程序由微信带入） */
    String lastEbl;
    /** 电子社保卡授权登录页的流水号（签发后、登录前） */
    final List<String> esscSerials = new ArrayList<>();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Identity() {
        seed();
        routes();
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        Person p = person("张三", Seed.NATURAL_ID, Seed.NATURAL_MOBILE, Seed.NATURAL_LOGIN, Seed.PASSWORD, 3);
        p.from = "20200101";
        p.to = "20400101";
        Person a = person("李四", Seed.INACTIVE_ID, Seed.INACTIVE_MOBILE, null, null, 1);
        a.active = false;
        Person w = person("王五", Seed.LEGAL_ID, Seed.LEGAL_MOBILE, Seed.LEGAL_LOGIN, Seed.PASSWORD, 4);
        Person z = person("赵六", "31010419880808456X", "13800000004", Seed.EXPIRED_LOGIN, Seed.PASSWORD, 3);
        z.from = "20100101";
        z.to = "20200101";
        person("孙七", "110108199206061232", "13800000005", Seed.LOW_LEVEL_LOGIN, Seed.PASSWORD, 2);
        person("周八", "310101198003033459", "13800000006", Seed.ADVANCED_LOGIN, Seed.PASSWORD, 5);
        Corp c = corp("北京示例科技有限公司", Seed.CORP_CREDIT_NO, Seed.CORP_LOGIN, "01", w);
        Corp t = corp("上海示例商贸个体户", "92310104MA1K23456M", Seed.INACTIVE_CORP_LOGIN, "02", w);
        t.active = false;
        t.password = null;
        Agent g = new Agent();
        g.corp = c;
        g.loginNo = Seed.AGENT_LOGIN;
        g.password = Seed.PASSWORD;
        g.name = p.name;
        g.cert = p.cert;
        g.certFrom = p.from;
        g.certTo = p.to;
        g.mobile = p.mobile;
        g.from = "20240101";
        g.to = "20991231";
        g.auth = "3";
        c.agents.add(g);
    }

    private Person person(String name, String cert, String mobile, String loginNo, String password, int level) {
        Person p = new Person();
        p.name = name;
        p.cert = cert;
        p.mobile = mobile;
        p.loginNo = loginNo;
        p.password = password;
        p.level = level;
        p.from = "20150101";
        p.to = "00000000";
        p.realDate = level >= 3 ? "20240101" : "";
        persons.add(p);
        return p;
    }

    private Corp corp(String name, String creditNo, String loginNo, String type, Person legal) {
        Corp c = new Corp();
        c.name = name;
        c.creditNo = creditNo;
        c.loginNo = loginNo;
        c.password = Seed.PASSWORD;
        c.type = type;
        c.legalName = legal.name;
        c.legalCert = legal.cert;
        c.legalFrom = legal.from;
        c.legalTo = legal.to;
        c.legalMobile = legal.mobile;
        corps.add(c);
        return c;
    }

    String describeSeed() {
        StringBuilder sb = new StringBuilder("seeded accounts (password " + Seed.PASSWORD + " where set):\n");
        for (Person p : persons) {
            sb.append(String.format("  natural %s  login %s / mobile %s / ID %s  level RC0%d%s%s%n", p.name,
                    p.loginNo == null ? "-" : p.loginNo, p.mobile, p.cert, p.level, p.active ? "" : "  needs activation (login -> 90079)",
                    realNameExpired(p) ? "  real name expired (re-verify at login)" : ""));
        }
        for (Corp c : corps) {
            sb.append(String.format("  corp %s  login %s  credit %s  type %s  legal %s%s%n", c.name, c.loginNo,
                    c.creditNo, c.type, c.legalName, c.active ? "" : "  needs activation (login -> 90079)"));
            for (Agent g : c.agents) {
                sb.append(String.format("    agent %s  login %s  %s-%s  auth %s%n", g.name, g.loginNo, g.from, g.to, flag(g)));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- routing

    Object handle(Req r) {
        Function<Req, Object> h = routes.get(r.path);
        if (h == null) {
            throw new Fail("90404", "接口不存在：" + r.path);
        }
        return h.apply(r);
    }

    private void on(String route, Function<Req, Object> h) {
        routes.put(route, h);
    }

    private void routes() {
        // base
        on("base/get_service_sn", r -> {
            String sn = id("S");
            services.put(sn, new Service());
            return sn;
        });
        on("base/send_mobile_verify_code", r -> {
            sendCode(mobile(r.need("mobile")));
            return null;
        });
        on("base/check_mobile_verify_code", r -> {
            checkCode(r.need("mobile"), r.need("verifyCode"), false);
            return null;
        });
        on("base/real_name_authorization", r -> {
            checkIdentity(r.need("idNumber"), r.need("name"), r.need("validateBeginTime"), r.need("validateEndTime"));
            return "RC03";
        });
        on("base/get_stream_number", r -> stream());
        on("base/logout", r -> {
            Session s = sessions.get(r.f("tokenSNO"));
            if (s != null) {
                s.revoked = true;
            }
            return null;
        });
        on("base/delay_token", r -> {
            String t = r.need("tokenSNO");
            Session s = sessions.get(t);
            if (s == null) {
                s = sessions.values().stream().filter(x -> x.refresh.equals(t)).findFirst().orElse(null);
            }
            if (s == null || s.revoked || s.refreshExpires < System.currentTimeMillis()) {
                throw new Fail("80012", "登录已失效，请重新登录");
            }
            s.revoked = true;
            Session n = new Session();
            n.person = s.person;
            n.corp = s.corp;
            n.agent = s.agent;
            n.accountType = s.accountType;
            n.loginType = s.loginType;
            n.refreshExpires = s.refreshExpires;
            sessions.put(n.token, n);
            return token(n);
        });
        // QR
        on("proxy/login", r -> {
            Session s = session(r);
            Qr q = qr(r.need("qrId"), r.need("businessType"));
            if ("NA".equals(q.type) != (s.corp == null) || !"NA".equals(q.type) && !"CP".equals(q.type)) {
                throw new Fail("90020", "二维码与当前登录身份不符");
            }
            q.status = "1";
            q.by = s.corp == null ? s.person.userId : s.corp.creditNo;
            return null;
        });
        on("proxy/face", r -> {
            Qr q = qr(r.need("qrId"), r.need("businessType"));
            if ("NA".equals(q.type) || "CP".equals(q.type)) {
                throw new Fail("90020", "该二维码需登录后确认");
            }
            face(r);
            q.status = "1";
            q.by = "face";
            return null;
        });
        // natural: registration and activation
        on("nature/get_naturetype_list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : CERT_TYPES) {
                list.add(map("codeId", t[0], "codeName", t[1]));
            }
            return list;
        });
        on("nature/check_account_exist", r -> {
            if (find(r.need("userNo")) != null) {
                throw new Fail("90012", "该账号已存在");
            }
            return null;
        });
        on("nature/checkUserNo", r -> {
            Person p = account(r.need("loginNo"));
            if (!p.active) {
                throw new Fail("90079", "账号尚未激活，请先激活");
            }
            return null;
        });
        on("nature/check_user_exist", r -> {
            Person p = byCert(r.need("idNumber"));
            if (p == null || !p.mobile.equals(r.need("mobile"))) {
                throw new Fail("90021", "身份证号与手机号不匹配");
            }
            if (p.active) {
                throw new Fail("90022", "账号已激活，请直接登录");
            }
            return null;
        });
        on("nature/register", r -> {
            String mobile = mobile(r.need("mobile"));
            checkCode(mobile, r.need("verifyCode"), false);
            String certType = r.f("certType") == null || r.f("certType").isEmpty() ? "111" : r.f("certType");
            int level = "111".equals(certType) ? Math.min(3, levelOf(r.f("userRealLvl"), 3)) : 2;
            register(r, mobile, certType, level);
            codes.remove(mobile);
            return null;
        });
        on("nature/register/registerGS", r -> {
            register(r, mobile(r.need("mobile")), r.f("certType") == null ? "111" : r.f("certType"), 3);
            return null;
        });
        on("nature/register/active", r -> {
            Person p = inactive(r.need("idNumber"));
            if (!p.mobile.equals(r.need("mobile")) || !checked(p.mobile)) {
                throw new Fail("90023", "请先完成手机验证码校验");
            }
            activate(p, r.need("userName"), r.need("password"));
            codes.remove(p.mobile);
            return null;
        });
        on("nature/register/toughFaceActive", r -> {
            Person p = inactive(r.need("idNumber"));
            if (!p.name.equals(r.need("userName"))) {
                throw new Fail("90024", "姓名与身份证号不一致");
            }
            face(r, "face");
            activate(p, p.loginNo != null ? p.loginNo : "zwfw_" + p.mobile, r.need("password"));
            return null;
        });
        // natural: login
        on("nature/login", r -> {
            Person p = account(r.need("userName"));
            if (!p.active) {
                throw new Fail("90079", "账号尚未激活，请先激活");
            }
            if (p.password == null || !p.password.equals(r.need("password"))) {
                throw new Fail("90025", "账号或密码错误");
            }
            guard(p, r);
            bindThird(p, r.f("weiXinToken"), r.f("aliPayToken"));
            return login(p);
        });
        on("nature/face_login", r -> {
            Person p = account(r.need("userName"));
            if (!p.active) {
                throw new Fail("90079", "账号尚未激活，请先激活");
            }
            face(r);
            guard(p, r);
            return login(p);
        });
        on("nature/no_sec_login", r -> {
            Person p = account(r.need("userName"));
            String device = r.header("deviceCode");
            if (!p.hoofoo || device == null || !device.equals(p.device)) {
                throw new Fail("90026", "本设备未绑定该账号的免密登录");
            }
            return login(p);
        });
        on("nature/wei_xin_login", r -> login(third(r.need("weiXinTicket"), true)));
        on("nature/ali_pay_login", r -> login(third(r.need("aliPayTicket"), false)));
        on("nature/get_ali_pay_sign", r -> "apiname=com.alipay.account.auth&app_id=standin&app_name=mc"
                + "&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=standin"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + id("") + "&sign_type=RSA2");
        on("nature/bind_wei_xin", r -> {
            bindThird(natural(r), r.need("weiXinTicket"), null);
            return null;
        });
        on("nature/bind_ali_pay", r -> {
            bindThird(natural(r), null, r.need("aliPayTicket"));
            return null;
        });
        on("token/sign", r -> {
            if ("POST".equals(r.method)) {
                return essc(r);
            }
            String serial = id("ESSC");
            esscSerials.add(serial);
            return esscQuery(serial);
        });
        on("token/login", r -> {
            String result = r.f("result");
            String serial = r.f("security");
            if (result == null || result.isEmpty() || !esscSerials.remove(serial)) {
                throw new Fail("90070", "电子社保卡授权未完成");
            }
            if (!StandInServer.sm3Hex(result + r.need("_api_timestamp") + serial + unnamed.AppEnv.ENV.signKey)
                    .equals(r.need("_api_signature"))) {
                throw new Fail("90003", "签名校验失败");
            }
            Person p = account(result);
            if (!p.active) {
                throw new Fail("90079", "账号尚未激活，请先激活");
            }
            return login(p);
        });
        // natural: real name
        on("nature/real_name_authorization", r -> {
            Person p = natural(r);
            String cert = r.need("idNumber");
            if (p.cert != null && !p.cert.equalsIgnoreCase(cert)) {
                throw new Fail("90027", "身份证号与账号登记的不一致");
            }
            String name = r.need("name");
            String from = r.need("validateBeginTime");
            String to = r.need("validateEndTime");
            checkIdentity(cert, name, from, to);
            p.cert = cert.toUpperCase();
            p.certType = "111";
            p.name = name;
            p.from = from;
            p.to = to;
            return raise(p, 3);
        });
        on("nature/check_real_man", r -> {
            Person p = natural(r);
            needLevel(p, 3);
            face(r);
            return raise(p, 4);
        });
        on("nature/check_real_dn", r -> {
            Person p = natural(r);
            needLevel(p, 3);
            dn(r);
            return raise(p, 5);
        });
        on("nature/sec_auth/password", r -> {
            Person p = natural(r);
            if (p.password == null || !p.password.equals(r.need("password"))) {
                throw new Fail("90025", "密码错误");
            }
            return null;
        });
        on("nature/sec_auth/real_name_authorization", r -> {
            Person p = natural(r);
            if (!r.need("idNumber").equalsIgnoreCase(p.cert) || !r.need("name").equals(p.name)) {
                throw new Fail("90027", "身份信息与账号不一致");
            }
            checkIdentity(p.cert, p.name, r.need("validateBeginTime"), r.need("validateEndTime"));
            return null;
        });
        on("nature/sec_auth/check_real_man", r -> {
            needLevel(natural(r), 4);
            face(r);
            return null;
        });
        on("nature/sec_auth/check_real_dn", r -> {
            needLevel(natural(r), 5);
            dn(r);
            return null;
        });
        // natural: profile and changes
        on("nature/get_user_info", r -> naturalUser(natural(r)));
        on("nature/update_phone", r -> {
            Person p = natural(r);
            String mobile = freeMobile(r.need("mobile"));
            checkCode(mobile, r.need("verifyCode"), true);
            p.mobile = mobile;
            return null;
        });
        on("nature/updatePhoneFace", r -> {
            Person p = natural(r);
            if (!r.need("userName").equals(p.name) || !r.need("idNumber").equalsIgnoreCase(p.cert)) {
                throw new Fail("90027", "身份信息与账号不一致");
            }
            face(r);
            p.mobile = freeMobile(r.need("mobile"));
            return null;
        });
        on("nature/update_login_no", r -> {
            Person p = natural(r);
            String loginNo = freeLoginNo(r.need("loginNo"));
            checkCode(p.mobile, r.need("verifyCode"), true);
            p.loginNo = loginNo;
            return null;
        });
        on("nature/update_password", r -> {
            Person p = natural(r);
            if (p.password == null || !p.password.equals(r.need("oldPassword"))) {
                throw new Fail("90025", "原密码错误");
            }
            p.password = password(r.need("password"));
            return null;
        });
        on("nature/retrieve_password_by_realman", r -> {
            Person p = byCert(r.need("idNumber"));
            if (p == null || !p.name.equals(r.need("name"))) {
                throw new Fail("90027", "姓名与身份证号不匹配");
            }
            face(r);
            p.password = password(r.need("password"));
            return null;
        });
        on("nature/update_user_info", r -> {
            Person p = natural(r);
            String end = date(r.need("endTime"));
            if ("1".equals(r.need("participation"))) {
                needLevel(p, 4);
                if (end.compareTo(today()) < 0) {
                    throw new Fail("90028", "截止日期不能早于今天");
                }
                p.gongTag = "1";
            } else {
                p.gongTag = "0";
            }
            p.gongEnd = end;
            return null;
        });
        on("nature/get_ticket", r -> {
            Person p = natural(r);
            p.ticket = id("HF");
            return p.ticket;
        });
        on("nature/update_hf_status", r -> {
            Person p = natural(r);
            String device = r.header("deviceCode");
            if (Boolean.parseBoolean(r.need("bind"))) {
                if (device == null || device.isEmpty()) {
                    throw new Fail("90001", "缺少设备标识");
                }
                p.hoofoo = true;
                p.device = device;
            } else {
                p.hoofoo = false;
                p.protect = false;
                p.device = null;
            }
            return null;
        });
        on("nature/bind_login_status", r -> {
            Person p = natural(r);
            if (!p.hoofoo) {
                throw new Fail("90029", "请先绑定本设备");
            }
            p.protect = Boolean.parseBoolean(r.need("bind"));
            return null;
        });
        on("nature/get_auth_list", r -> {
            Person p = natural(r);
            List<Object> list = new ArrayList<>();
            for (Corp c : corps) {
                for (Agent g : c.agents) {
                    if (g.cert.equalsIgnoreCase(p.cert) && ("2".equals(g.auth) || "3".equals(g.auth))) {
                        list.add(map("certificateKey", c.key, "certificateSno", c.creditNo, "corpName", c.name,
                                "detail", "授权期限 " + g.from + "-" + g.to, "isBind", g.auth));
                    }
                }
            }
            return list;
        });
        on("nature/confirm_auth", r -> {
            Person p = natural(r);
            Corp c = byKey(r.need("certificateKey"));
            Agent g = c.agents.stream().filter(x -> x.cert.equalsIgnoreCase(p.cert) && "2".equals(x.auth))
                    .findFirst().orElseThrow(() -> new Fail("90030", "没有待确认的授权"));
            g.auth = "1".equals(r.need("option")) ? "3" : "1";
            return null;
        });
        // corporations
        on("corp/get_corp_type_list", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : CORP_TYPES) {
                list.add(map("code", t[0], "name", t[1]));
            }
            return list;
        });
        on("corp/corp_verify", r -> {
            r.need("corpName");
            creditNo(r.need("certificateSno"));
            if (r.f("name") != null || r.f("idNumber") != null) {
                checkCert(r.need("idNumber"));
                Person p = byCert(r.need("idNumber"));
                if (p != null && !p.name.equals(r.need("name"))) {
                    throw new Fail("90024", "法定代表人姓名与身份证号不一致");
                }
            }
            return null;
        });
        on("corp/check_corp_code_exist", r -> {
            corpType(r.need("corpType"));
            if (byCredit(creditNo(r.need("certificateSNO"))) != null) {
                throw new Fail("90031", "该统一社会信用代码已注册");
            }
            return null;
        });
        on("corp/register", r -> {
            String mobile = mobile(r.need("mobile"));
            if (!checked(mobile)) {
                throw new Fail("90023", "请先完成手机验证码校验");
            }
            String credit = creditNo(r.need("certificateSNO"));
            if (byCredit(credit) != null) {
                throw new Fail("90031", "该统一社会信用代码已注册");
            }
            Corp c = new Corp();
            c.type = corpType(r.need("corpType"));
            c.name = r.need("corpName");
            c.creditNo = credit;
            c.legalCert = r.need("idNumber").toUpperCase();
            c.legalName = r.need("name");
            c.legalFrom = r.need("validateBeginTime");
            c.legalTo = r.need("validateEndTime");
            checkIdentity(c.legalCert, c.legalName, c.legalFrom, c.legalTo);
            c.loginNo = freeLoginNo(r.need("userName"));
            c.password = password(r.need("password"));
            c.legalMobile = mobile;
            codes.remove(mobile);
            corps.add(c);
            return null;
        });
        on("corp/check_corp_login_tel", r -> {
            Service s = service(r);
            Corp c = byLogin(r.need("loginNO"));
            if (c == null || !c.legalMobile.equals(r.need("mobile"))) {
                throw new Fail("90032", "账号与手机号不匹配");
            }
            s.corp = c;
            s.mobile = c.legalMobile;
            s.verified = false;
            return null;
        });
        on("corp/send_mobile_verify_code", r -> {
            Service s = service(r);
            if (s.mobile == null) {
                throw new Fail("90032", "请先校验账号与手机号");
            }
            sendCode(s.mobile);
            return null;
        });
        on("corp/retrieve_password_login_no_verify_code", r -> {
            Service s = service(r);
            if (s.mobile == null) {
                throw new Fail("90032", "请先校验账号与手机号");
            }
            checkCode(s.mobile, r.need("verifyCode"), true);
            s.verified = true;
            return null;
        });
        Function<Req, Object> retrieve = r -> {
            Service s = service(r);
            if (!s.verified) {
                throw new Fail("90023", "请先完成短信验证");
            }
            s.corp.password = password(r.need("password"));
            services.remove(r.need("serviceSn"));
            return null;
        };
        on("corp/retrieve_password_login_no", retrieve);
        on("corp/retrieve_password_certificate_sno", retrieve);
        on("corp/activate", r -> {
            Corp c = byLogin(r.need("loginNo"));
            if (c == null) {
                throw new Fail("90033", "账号不存在");
            }
            if (c.active) {
                throw new Fail("90022", "账号已激活，请直接登录");
            }
            if (r.f("cert") != null && !r.f("cert").equalsIgnoreCase(c.creditNo)) {
                throw new Fail("90034", "统一社会信用代码不符");
            }
            Service s = services.values().stream().filter(x -> x.corp == c && x.verified).findFirst()
                    .orElseThrow(() -> new Fail("90023", "请先完成短信验证"));
            services.values().remove(s);
            c.password = password(r.need("password"));
            c.active = true;
            return null;
        });
        on("corp/login", r -> {
            String name = r.need("userName");
            Corp c = byLogin(name);
            if (c != null) {
                if (!c.active) {
                    throw new Fail("90079", "账号尚未激活，请先激活");
                }
                if (!r.need("password").equals(c.password)) {
                    throw new Fail("90025", "账号或密码错误");
                }
                return corpLogin(c, null, "2001", "");
            }
            Agent g = agentByLogin(name);
            if (g == null || !r.need("password").equals(g.password)) {
                throw new Fail("90025", "账号或密码错误");
            }
            valid(g);
            return corpLogin(g.corp, g, "2004", "");
        });
        on("corp/nature_login", r -> {
            Person p = account(r.need("userName"));
            if (!p.active) {
                throw new Fail("90079", "账号尚未激活，请先激活");
            }
            if (p.password == null || !p.password.equals(r.need("password"))) {
                throw new Fail("90025", "账号或密码错误");
            }
            for (Corp c : corps) {
                if (c.legalCert.equalsIgnoreCase(p.cert)) {
                    return corpLogin(c, null, "2001", "AU09");
                }
            }
            Agent g = authorised(p.cert).stream().findFirst()
                    .orElseThrow(() -> new Fail("90035", "您名下没有可登录的企业"));
            return corpLogin(g.corp, g, "2004", "AU09");
        });
        on("corp/get_ele_buss_license_stream_no", r -> {
            String qrid = id("EBL");
            lastEbl = qrid;
            Qr q = new Qr();
            q.type = "EBL";
            qrs.put(qrid, q);
            return map("qrid", qrid, "random", id(""), "sysName", "统一身份认证");
        });
        on("corp/ele_login", r -> {
            Qr q = qr(r.need("qrid"), "EBL");
            if (q.corp == null) {
                throw new Fail("90036", "电子营业执照尚未确认");
            }
            qrs.remove(r.need("qrid"));
            return corpLogin(q.corp, null, "2003", "");
        });
        on("corp/change_login", r -> {
            Session s = session(r);
            String cert = personCert(s);
            Corp c = byCredit(r.need("certificateSNO"));
            if (c != null && c.legalCert.equalsIgnoreCase(cert)) {
                return corpLogin(c, null, "2001", s.loginType);
            }
            Agent g = authorised(cert).stream().filter(x -> x.corp == c).findFirst()
                    .orElseThrow(() -> new Fail("90037", "无权切换到该企业"));
            return corpLogin(c, g, "2004", s.loginType);
        });
        on("corp/get_corp", r -> {
            Session s = corpSession(r);
            return corpUser(s.corp, s.agent);
        });
        on("corp/getCorpAccountInfomation", r -> {
            session(r);
            return corpUser(byKey(r.need("certificateKey")), null);
        });
        on("corp/my_companies", r -> {
            String cert = personCert(session(r));
            List<Object> list = new ArrayList<>();
            for (Corp c : corps) {
                if (c.legalCert.equalsIgnoreCase(cert)) {
                    list.add(myCorp(c));
                }
            }
            return list;
        });
        on("corp/my_agent_companies", r -> {
            List<Object> list = new ArrayList<>();
            for (Agent g : authorised(personCert(session(r)))) {
                list.add(myCorp(g.corp));
            }
            return list;
        });
        on("corp/update_password", r -> {
            Session s = corpSession(r);
            String old = s.agent != null ? s.agent.password : s.corp.password;
            if (!r.need("oldPassword").equals(old)) {
                throw new Fail("90025", "原密码错误");
            }
            if (s.agent != null) {
                s.agent.password = password(r.need("password"));
            } else {
                s.corp.password = password(r.need("password"));
            }
            return null;
        });
        on("corp/updateCorpPhone", r -> {
            Session s = corpSession(r);
            String mobile = mobile(r.need("mobile"));
            checkCode(mobile, r.need("verifyCode"), true);
            if (s.agent != null) {
                s.agent.mobile = mobile;
            } else {
                s.corp.legalMobile = mobile;
            }
            return null;
        });
        // agents
        on("corp/agent/list", r -> {
            Corp c = primeSession(r).corp;
            List<Object> list = new ArrayList<>();
            for (Agent g : c.agents) {
                list.add(agenter(g));
            }
            return list;
        });
        on("corp/agent/create", r -> {
            Corp c = primeSession(r).corp;
            Agent g = new Agent();
            g.corp = c;
            g.loginNo = freeLoginNo(r.need("acctNo"));
            g.password = password(r.need("acctPwd"));
            g.mobile = mobile(r.need("agentMobile"));
            g.name = r.need("agentName");
            g.cert = checkCert(r.need("agentCert"));
            g.certFrom = date(r.need("agentCertBeginDate"));
            g.certTo = r.need("agentCertEndDate");
            g.from = date(r.need("agentEffDate"));
            g.to = date(r.need("agentExpDate"));
            if (g.to.compareTo(g.from) < 0) {
                throw new Fail("90038", "授权结束日期不能早于开始日期");
            }
            Person p = byCert(g.cert);
            if (p != null && !p.name.equals(g.name)) {
                throw new Fail("90024", "经办人姓名与身份证号不一致");
            }
            c.agents.add(g);
            return null;
        });
        on("corp/agent/bind", r -> {
            Agent g = agent(r);
            if ("0".equals(flag(g))) {
                throw new Fail("90039", "经办人尚未注册自然人账号，无法授权");
            }
            if (!"1".equals(g.auth)) {
                throw new Fail("90040", "经办人已授权或待确认");
            }
            g.auth = "2";
            return null;
        });
        on("corp/agent/unbind", r -> {
            agent(r).auth = "1";
            return null;
        });
        on("corp/agent/delete", r -> {
            Agent g = agent(r);
            g.corp.agents.remove(g);
            sessions.values().stream().filter(s -> s.agent == g).forEach(s -> s.revoked = true);
            return null;
        });
        on("corp/upd_proxy_password", r -> {
            agent(r).password = password(r.need("acctPwd"));
            return null;
        });
        on("corp/upd_proxy_exp_date", r -> {
            Agent g = agent(r);
            String from = date(r.need("effDate"));
            String to = date(r.need("expDate"));
            if (to.compareTo(from) < 0) {
                throw new Fail("90038", "授权结束日期不能早于开始日期");
            }
            g.from = from;
            g.to = to;
            return null;
        });
        // the realname service the endpoints above front (§8)
        on("rest/2.0/natural/getStreamNum", r -> stream());
        on("rest/2.0/natural/simplePattern", r -> realname(r, 3));
        on("rest/2.0/natural/simplePatternWithPicture", r -> realname(r, 4));
        on("rest/2.0/natural/simplePatternWithDN", r -> realname(r, 5));
        // what a web page and the licence mini program do, for runs (no signature)
        on("standin/qr", r -> new Raw(issueQr(r.need("businessType"))));
        on("standin/qr_status", r -> qrStatus(r.need("qrid")));
        on("standin/ebl_approve", r -> {
            approveEbl(r.need("qrid"), r.need("loginNo"));
            return null;
        });
        on("standin/sms", r -> smsCode(r.need("mobile")));
    }

    // ---------------------------------------------------------------- natural persons

    Person find(String name) {
        for (Person p : persons) {
            if (name.equals(p.loginNo) || name.equals(p.mobile) || name.equalsIgnoreCase(p.cert)) {
                return p;
            }
        }
        return null;
    }

    /** 姓名与身份证号属同一人 */
    boolean samePerson(String name, String cert) {
        Person p = byCert(cert);
        return p != null && p.name.equals(name);
    }

    private Person account(String name) {
        Person p = find(name);
        if (p == null) {
            throw new Fail("90033", "账号不存在");
        }
        return p;
    }

    private Person byCert(String cert) {
        return persons.stream().filter(p -> cert.equalsIgnoreCase(p.cert)).findFirst().orElse(null);
    }

    private Person inactive(String cert) {
        Person p = byCert(cert);
        if (p == null) {
            throw new Fail("90033", "账号不存在");
        }
        if (p.active) {
            throw new Fail("90022", "账号已激活，请直接登录");
        }
        return p;
    }

    private void register(Req r, String mobile, String certType, int level) {
        String cert = r.need("idNumber").toUpperCase();
        String name = r.need("name");
        String from = r.f("validateBeginTime");
        String to = r.f("validateEndTime");
        if ("111".equals(certType)) {
            checkIdentity(cert, name, from, to);
        }
        if (find(mobile) != null || byCert(cert) != null) {
            throw new Fail("90012", "该账号已存在");
        }
        Person p = new Person();
        p.loginNo = freeLoginNo(r.need("userName"));
        p.password = password(r.need("password"));
        p.mobile = mobile;
        p.cert = cert;
        p.certType = certType;
        p.nation = r.f("certNation") == null ? "" : r.f("certNation");
        p.name = name;
        p.from = from == null ? "" : from;
        p.to = to == null ? "" : to;
        p.level = level;
        p.realDate = level >= 3 ? today() : "";
        bindThird(p, r.f("weiXinToken"), r.f("aliPayToken"));
        persons.add(p);
    }

    private void activate(Person p, String loginNo, String password) {
        if (!loginNo.equals(p.loginNo)) {
            p.loginNo = freeLoginNo(loginNo);
        }
        p.password = password(password);
        p.active = true;
    }

    /** 登录保护：开启后只能在绑定的设备上登录 */
    private void guard(Person p, Req r) {
        if (p.protect && !String.valueOf(p.device).equals(r.header("deviceCode"))) {
            throw new Fail("90041", "该账号已开启登录保护，请在绑定的设备上登录");
        }
    }

    private Person third(String ticket, boolean wechat) {
        for (Person p : persons) {
            if (ticket.equals(wechat ? p.wechat : p.alipay)) {
                return p;
            }
        }
        throw new Fail("90099", wechat ? "该微信尚未绑定账号，请登录后绑定" : "该支付宝尚未绑定账号，请登录后绑定");
    }

    private void bindThird(Person p, String wechat, String alipay) {
        for (Person o : persons) {
            if (o != p && (wechat != null && wechat.equals(o.wechat) || alipay != null && alipay.equals(o.alipay))) {
                throw new Fail("90042", "该第三方账号已绑定其他用户");
            }
        }
        if (wechat != null && !wechat.isEmpty()) {
            p.wechat = wechat;
        }
        if (alipay != null && !alipay.isEmpty()) {
            p.alipay = alipay;
        }
    }

    private Object login(Person p) {
        Session s = new Session();
        s.person = p;
        sessions.put(s.token, s);
        return map("token", token(s), "user", naturalUser(p));
    }

    /** 下次登录时给出的当前登录回复（FIDO 登录用） */
    Object loginReply(String userId) {
        for (Person p : persons) {
            if (p.userId.equals(userId) && p.active) {
                return login(p);
            }
        }
        return null;
    }

    boolean knownUser(String userId) {
        return persons.stream().anyMatch(p -> p.userId.equals(userId));
    }

    private static boolean realNameExpired(Person p) {
        return p.level >= 3 && p.to != null && p.to.length() == 8 && !"00000000".equals(p.to) && p.to.compareTo(today()) < 0;
    }

    private String raise(Person p, int level) {
        if (level > p.level) {
            p.level = level;
        }
        p.realDate = today();
        return "RC0" + p.level;
    }

    private static void needLevel(Person p, int level) {
        if (p.level < level) {
            throw new Fail("90043", level <= 3 ? "请先完成初级实名认证" : level == 4 ? "请先完成中级实名认证" : "请先完成高级实名认证");
        }
    }

    private Object naturalUser(Person p) {
        Map<String, Object> account = map("loginNo", p.loginNo, "loginNoKey", p.userId + "L", "loginNoSec", mask(p.loginNo),
                "mobile", p.mobile, "mobileKey", p.userId + "M", "mobileSec", mask(p.mobile), "type", "1",
                "realLevel", "RC0" + p.level, "realDate", p.realDate, "status", p.active ? "1" : "0",
                "registrationDate", p.registered, "hoofoo", p.hoofoo, "hoofooProtect", p.protect,
                "certType", p.certType, "name", p.name, "nameSec", maskName(p.name), "cert", p.cert,
                "certKey", p.userId + "K", "certSec", mask(p.cert), "certFromDate", p.from, "certFromDateSec", p.from,
                "certToDate", p.to, "certToDateSec", p.to, "realName", realNameExpired(p));
        Map<String, Object> ext = map("userId", p.userId, "gongTag", p.gongTag, "gongEndDate", p.gongEnd,
                "wechat", p.wechat == null ? "" : "1", "wechatSec", p.wechat == null ? "未绑定" : "已绑定",
                "alipay", p.alipay == null ? "" : "1", "alipaySec", p.alipay == null ? "未绑定" : "已绑定",
                "nation", p.nation, "sscNo", p.sscNo, "sscNoSec", mask(p.sscNo), "type", "1", "status", "1");
        return map("account", account, "extInfo", ext);
    }

    /** 电子社保卡签发：JSON 请求 {channelNo, accessKey, aac002 证件号, aac003 姓名, aac067 手机号} */
    private String essc(Req r) {
        Map<?, ?> req = StandInServer.GSON.fromJson(r.body, Map.class);
        Object cert = req == null ? null : req.get("aac002");
        Person p = cert == null ? null : byCert(cert.toString());
        if (p == null || !p.name.equals(req.get("aac003")) || !p.mobile.equals(req.get("aac067"))) {
            throw new Fail("90027", "身份信息与账号不一致");
        }
        p.sscNo = "ESSC" + p.cert.substring(6);
        return esscQuery(id("ESSC"));
    }

    /** 电子社保卡授权页的应答：持卡人（证件号）在该页（流水号）授权登录，带时间戳与签名 */
    static String esscAnswer(String pageUrl, String cert) {
        String serial = pageUrl.replaceAll(".*[?&]serialNo=([^&]*).*", "$1");
        String stamp = String.valueOf(System.currentTimeMillis());
        return StandInServer.GSON.toJson(map("result", cert, "_api_timestamp", stamp, "security", serial,
                "_api_signature", StandInServer.sm3Hex(cert + stamp + serial + unnamed.AppEnv.ENV.signKey)));
    }

    /** 电子社保卡页面的签名参数串 */
    private static String esscQuery(String serial) {
        String params = "channelNo=standin&serialNo=" + serial + "&timestamp=" + System.currentTimeMillis();
        return params + "&sign=" + StandInServer.sm3Hex(params + unnamed.AppEnv.ENV.signKey);
    }

    // ---------------------------------------------------------------- corporations and agents

    private Corp byLogin(String loginNo) {
        return corps.stream().filter(c -> loginNo.equals(c.loginNo)).findFirst().orElse(null);
    }

    private Corp byCredit(String creditNo) {
        return corps.stream().filter(c -> creditNo.equalsIgnoreCase(c.creditNo)).findFirst().orElse(null);
    }

    private Corp byKey(String key) {
        return corps.stream().filter(c -> key.equals(c.key)).findFirst()
                .orElseThrow(() -> new Fail("90044", "企业不存在"));
    }

    private Agent agentByLogin(String loginNo) {
        for (Corp c : corps) {
            for (Agent g : c.agents) {
                if (loginNo.equals(g.loginNo)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** 当前企业的经办人，按 acctNoKey */
    private Agent agent(Req r) {
        Corp c = primeSession(r).corp;
        String key = r.need("acctNoKey");
        return c.agents.stream().filter(g -> key.equals(g.key)).findFirst()
                .orElseThrow(() -> new Fail("90045", "经办人不存在"));
    }

    /** 已授权且在有效期内、证件号为 cert 的经办人 */
    private List<Agent> authorised(String cert) {
        List<Agent> list = new ArrayList<>();
        for (Corp c : corps) {
            for (Agent g : c.agents) {
                if (g.cert.equalsIgnoreCase(cert) && "3".equals(g.auth) && inDates(g)) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    private static boolean inDates(Agent g) {
        String t = today();
        return g.from.compareTo(t) <= 0 && g.to.compareTo(t) >= 0;
    }

    private static void valid(Agent g) {
        if (!inDates(g)) {
            throw new Fail("90046", "经办人授权不在有效期内");
        }
    }

    private String flag(Agent g) {
        return byCert(g.cert) == null ? "0" : g.auth;
    }

    private Object corpLogin(Corp c, Agent g, String accountType, String loginType) {
        Session s = new Session();
        s.corp = c;
        s.agent = g;
        s.accountType = accountType;
        s.loginType = loginType;
        s.person = g != null ? byCert(g.cert) : byCert(c.legalCert);
        sessions.put(s.token, s);
        return map("token", token(s), "user", corpUser(c, g));
    }

    /** 会话背后的自然人证件号：经办人的、法定代表人的或自然人自己的 */
    private static String personCert(Session s) {
        return s.agent != null ? s.agent.cert : s.corp != null ? s.corp.legalCert : s.person.cert;
    }

    private Object corpUser(Corp c, Agent g) {
        Map<String, Object> account = map("name", c.name, "nameSec", c.name, "loginNo", c.loginNo, "loginNoKey", c.key + "L",
                "loginNoSec", mask(c.loginNo), "creditNo", c.creditNo, "creditNoKey", c.key, "creditNoSec", mask(c.creditNo),
                "type", c.type, "legalName", c.legalName, "legalNameSec", maskName(c.legalName),
                "legalMobile", c.legalMobile, "legalMobileKey", c.key + "M", "legalMobileSec", mask(c.legalMobile),
                "legalCertNo", c.legalCert, "legalCertNoKey", c.key + "K", "legalCertNoSec", mask(c.legalCert),
                "legalCertFromDate", c.legalFrom, "legalCertFromDateSec", c.legalFrom, "legalCertToDate", c.legalTo,
                "legalCertToDateSec", c.legalTo, "realStatus", "1", "realLevel", "RC03", "realDate", c.registered,
                "status", c.active ? "1" : "0");
        return map("account", account, "extInfo", map(), "agenter", g == null ? null : agenter(g));
    }

    private Object agenter(Agent g) {
        return map("accountId", g.key, "loginNo", g.loginNo, "loginNoSec", mask(g.loginNo), "loginNoKey", g.key,
                "cert", g.cert, "certSec", mask(g.cert), "certFromDate", g.certFrom, "certToDate", g.certTo,
                "fromDate", g.from, "toDate", g.to, "mobile", g.mobile, "mobileSec", mask(g.mobile), "name", g.name,
                "nameSec", maskName(g.name), "trustLoginNo", g.corp.loginNo, "isBindFlag", flag(g));
    }

    private Object myCorp(Corp c) {
        return map("certificateSno", c.creditNo, "certificateKey", c.key, "corpName", c.name, "corpType", c.type,
                "legalUserMobile", mask(c.legalMobile), "legalUserName", c.legalName, "legalUserCert", mask(c.legalCert),
                "legalCertBeginDate", c.legalFrom, "legalCertEndDate", c.legalTo);
    }

    private Service service(Req r) {
        Service s = services.get(r.need("serviceSn"));
        if (s == null) {
            throw new Fail("90047", "业务流水号无效，请重新开始");
        }
        return s;
    }

    private static String corpType(String code) {
        for (String[] t : CORP_TYPES) {
            if (t[0].equals(code)) {
                return code;
            }
        }
        throw new Fail("90048", "企业类型无效");
    }

    /** 统一社会信用代码（GB 32100）的校验位 */
    private static String creditNo(String code) {
        String chars = "0123456789ABCDEFGHJKLMNPQRTUWXY";
        int[] w = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};
        String c = code.toUpperCase();
        if (c.length() != 18 || !c.chars().allMatch(ch -> chars.indexOf(ch) >= 0)) {
            throw new Fail("90049", "统一社会信用代码格式错误");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += chars.indexOf(c.charAt(i)) * w[i];
        }
        if (chars.charAt((31 - sum % 31) % 31) != c.charAt(17)) {
            throw new Fail("90049", "统一社会信用代码校验不通过");
        }
        return c;
    }

    // ---------------------------------------------------------------- sessions

    Object token(Session s) {
        return map("tokenSNO", s.token, "refreshToken", s.refresh, "termType", "APP", "accountType", s.accountType,
                "loginType", s.loginType);
    }

    Session session(Req r) {
        String t = r.f("tokenSNO");
        Session s = t == null ? null : sessions.get(t);
        if (s == null || s.revoked) {
            throw new Fail("80012", "登录已失效，请重新登录");
        }
        if (s.expires < System.currentTimeMillis()) {
            throw new Fail("80011", "登录令牌已过期");
        }
        return s;
    }

    private Person natural(Req r) {
        Session s = session(r);
        if (s.corp != null || s.person == null) {
            throw new Fail("90050", "请使用自然人账号登录");
        }
        return s.person;
    }

    private Session corpSession(Req r) {
        Session s = session(r);
        if (s.corp == null) {
            throw new Fail("90051", "请使用法人账号登录");
        }
        return s;
    }

    private Session primeSession(Req r) {
        Session s = corpSession(r);
        if (s.agent != null || "AU09".equals(s.loginType)) {
            throw new Fail("90052", "仅法人主账号可管理经办人");
        }
        return s;
    }

    void expire(String token, boolean end) {
        Session s = sessions.get(token);
        if (s != null) {
            s.expires = 0;
            if (end) {
                s.revoked = true;
            }
        }
    }

    // ---------------------------------------------------------------- codes, QR, real-name checks

    private void sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile, new Code(code));
        StandInServer.sms(mobile, code);
    }

    String smsCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    private void checkCode(String mobile, String code, boolean consume) {
        Code c = codes.get(mobile);
        if (c == null || c.expires < System.currentTimeMillis()) {
            throw new Fail("90053", "验证码已失效，请重新获取");
        }
        if (!c.code.equals(code)) {
            throw new Fail("90054", "验证码错误");
        }
        if (consume) {
            codes.remove(mobile);
        } else {
            c.checked = true;
        }
    }

    private boolean checked(String mobile) {
        Code c = codes.get(mobile);
        return c != null && c.checked && c.expires >= System.currentTimeMillis();
    }

    String issueQr(String type) {
        if (!Arrays.asList("NA", "CP", "FACE", "GSFACE", "CERTFACE", "SECONDFACE", "UPGRADEFACE").contains(type)) {
            throw new Fail("90055", "二维码业务类型无效");
        }
        String qrid = id("QR");
        Qr q = new Qr();
        q.type = type;
        qrs.put(qrid, q);
        return StandInServer.GSON.toJson(map("businessType", type, "qrid", qrid));
    }

    String qrStatus(String qrid) {
        Qr q = qrs.get(qrid);
        return q == null ? null : q.status + (q.by.isEmpty() ? "" : " " + q.by);
    }

    void approveEbl(String qrid, String loginNo) {
        Qr q = qr(qrid, "EBL");
        Corp c = byLogin(loginNo);
        if (c == null) {
            throw new Fail("90033", "账号不存在");
        }
        q.corp = c;
        q.status = "1";
        q.by = c.creditNo;
    }

    private Qr qr(String qrid, String type) {
        Qr q = qrs.get(qrid);
        if (q == null || q.expires < System.currentTimeMillis()) {
            throw new Fail("90056", "二维码已失效");
        }
        if (!q.type.equals(type)) {
            throw new Fail("90055", "二维码业务类型不符");
        }
        if (!"0".equals(q.status) && !"EBL".equals(type)) {
            throw new Fail("90057", "二维码已使用");
        }
        return q;
    }

    private Object stream() {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        String number = id("SN");
        String data = Base64.getEncoder().encodeToString(random);
        streams.put(number, data);
        return map("streamNumber", number, "randomData", data);
    }

    /** 读卡结果：流水号须由本服务签发且只用一次；DN 为卡号长度、卡号、SHA-256(应用包名 + 卡号 + 随机数)，须与所发随机数相符 */
    private void dn(Req r) {
        face(r);
        String random = streams.remove(r.need("streamNumber"));
        if (random == null) {
            throw new Fail("90058", "读卡流水号无效，请重新读卡");
        }
        try {
            byte[] dn = Base64.getMimeDecoder().decode(r.need("dn"));
            int length = dn[0] & 0xff;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(APP_PACKAGE.getBytes(StandardCharsets.UTF_8));
            digest.update(dn, 1, length);
            if (length == 0 || !Arrays.equals(digest.digest(Base64.getDecoder().decode(random)),
                    Arrays.copyOfRange(dn, 1 + length, dn.length))) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | NoSuchAlgorithmException e) {
            throw new Fail("90068", "身份证读卡数据验签失败");
        }
    }

    private static void face(Req r) {
        face(r, "photoBase64");
    }

    /** 人脸照片：须为可解码的非空 Base64 */
    private static void face(Req r, String field) {
        try {
            if (Base64.getMimeDecoder().decode(r.need(field)).length == 0) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            throw new Fail("90059", "人脸照片无效");
        }
    }

    private Object realname(Req r, int level) {
        checkIdentity(r.need("cert_no"), r.need("user_name"), r.need("eff_date"), r.need("exp_date"));
        if (level >= 4) {
            face(r, "picture");
        }
        if (level == 5 && streams.remove(r.need("stream_num")) == null) {
            throw new Fail("90058", "读卡流水号无效，请重新读卡");
        }
        return "RC0" + level;
    }

    /** 身份核验：GB 11643 校验位、姓名、有效期（未过期），已登记的证件号须与姓名相符 */
    private void checkIdentity(String cert, String name, String from, String to) {
        checkCert(cert);
        if (name.length() < 2 || name.length() > 30) {
            throw new Fail("90060", "姓名格式错误");
        }
        if (from == null || to == null) {
            throw new Fail("90001", "缺少证件有效期");
        }
        String begin = date(from);
        if (begin.compareTo(today()) > 0) {
            throw new Fail("90061", "证件有效期起始日期无效");
        }
        if (!"00000000".equals(to) && (date(to).compareTo(today()) < 0)) {
            throw new Fail("90062", "证件已过期");
        }
        Person p = byCert(cert);
        if (p != null && !p.name.equals(name)) {
            throw new Fail("90024", "姓名与身份证号不一致");
        }
    }

    private static String checkCert(String cert) {
        String c = cert.toUpperCase();
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        if (!c.matches("\\d{17}[0-9X]")) {
            throw new Fail("90063", "身份证号格式错误");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (c.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != c.charAt(17)) {
            throw new Fail("90063", "身份证号校验不通过");
        }
        return c;
    }

    private static String date(String s) {
        try {
            LocalDate.parse(s, DAY);
            return s;
        } catch (RuntimeException e) {
            throw new Fail("90064", "日期格式错误：" + s);
        }
    }

    private static String mobile(String m) {
        if (!m.matches("1\\d{10}")) {
            throw new Fail("90065", "手机号格式错误");
        }
        return m;
    }

    private String freeMobile(String m) {
        if (find(mobile(m)) != null) {
            throw new Fail("90012", "该手机号已被使用");
        }
        return m;
    }

    private String freeLoginNo(String loginNo) {
        if (!loginNo.matches("[A-Za-z0-9_]{4,32}")) {
            throw new Fail("90066", "登录名须为4-32位字母、数字或下划线");
        }
        if (find(loginNo) != null || byLogin(loginNo) != null || agentByLogin(loginNo) != null) {
            throw new Fail("90012", "该登录名已存在");
        }
        return loginNo;
    }

    private static String password(String pwd) {
        if (pwd.length() < 8 || !pwd.matches(".*\\d.*") || !pwd.matches(".*[A-Za-z].*")) {
            throw new Fail("90067", "密码须至少8位且包含字母和数字");
        }
        return pwd;
    }

    private static int levelOf(String level, int fallback) {
        return level != null && level.matches("RC0[0-5]") ? level.charAt(3) - '0' : fallback;
    }

    // ---------------------------------------------------------------- small helpers

    static String today() {
        return LocalDate.now().format(DAY);
    }

    static String id(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static String mask(String s) {
        if (s == null || s.length() < 3) {
            return s == null ? "" : s;
        }
        int keep = s.length() >= 11 ? 4 : 1;
        int head = s.length() == 11 ? 3 : keep;
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keep)).toString();
    }

    private static String maskName(String s) {
        return s == null || s.isEmpty() ? "" : "*" + s.substring(s.length() - 1);
    }
}
