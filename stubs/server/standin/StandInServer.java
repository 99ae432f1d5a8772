// Stand-in for the identity server behind TacSdkService (and the FIDO server), for runs and tests here.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppEnv;
import unnamed.FieldNameMapper;
import unnamed.QueryStringBuilder;

/**
 * 身份认证服务的本地替身：回环地址上的HTTP服务，按应用的协议（字段改名、SM3签名、SM4加密字段）读请求，
 * 以 {"code","msg","data"} 作答。启动：main(端口)，0 为任意空闲端口；测试用 start/stop 等静态方法。
 */
public final class StandInServer {

    /** 应用以密文发送的字段（源名） */
    private static final Set<String> ENCRYPTED = new HashSet<>(Arrays.asList("idNumber", "mobile", "userName",
            "password", "loginNo", "loginNO", "oldPassword", "acctPwd", "agentMobile", "agentCert"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** 种子账号（每次 start 重新建立） */
    public static final class Seed {
        /** 种子账号的共同密码 */
        public static final String PASSWORD = "Abc12345";
        /** 自然人，三级实名，亦为 demo_corp 的已授权经办人 */
        public static final String NATURAL_LOGIN = "zhangsan";
        public static final String NATURAL_MOBILE = "13800000001";
        public static final String NATURAL_ID = "110101199001011237";
        /** 待激活的自然人（无登录名、无密码，登录前检查答 90079） */
        public static final String INACTIVE_MOBILE = "13800000002";
        public static final String INACTIVE_ID = "110101198505052345";
        /** 自然人，四级实名，两家企业的法定代表人 */
        public static final String LEGAL_LOGIN = "wangwu";
        public static final String LEGAL_MOBILE = "13800000003";
        public static final String LEGAL_ID = "110105197503033459";
        /** 自然人，证件已过期：登录回复 realName=true，须重新实名 */
        public static final String EXPIRED_LOGIN = "zhaoliu";
        /** 自然人，二级（尚未实名认证） */
        public static final String LOW_LEVEL_LOGIN = "sunqi";
        /** 自然人，五级实名（已完成实人实证） */
        public static final String ADVANCED_LOGIN = "zhouba";
        /** 法人主账号 */
        public static final String CORP_LOGIN = "demo_corp";
        public static final String CORP_CREDIT_NO = "91110105MA01ABCD13";
        /** demo_corp 的经办人账号（张三） */
        public static final String AGENT_LOGIN = "demo_agent";
        /** 待激活的法人账号，短信发往王五的手机 */
        public static final String INACTIVE_CORP_LOGIN = "trade_corp";
    }

    private static HttpServer server;
    static Identity identity;
    static Fido fido;
    private static String lastSms;

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in identity server at " + url);
        System.out.println("  app: prefs \"config\" key \"server\" = " + url + " (or " + url + "portal/)");
        System.out.println("  FIDO: any base path, e.g. prefs \"config\" key \"fido_server\" = " + url + "uap-proxy/uaf/v1");
        System.out.println(identity.describeSeed());
    }

    /** 启动（端口 0 = 任意空闲端口），状态重置为种子数据；返回基地址 http://127.0.0.1:port/ */
    public static synchronized String start(int port) throws IOException {
        stop();
        identity = new Identity();
        fido = new Fido();
        lastSms = null;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return url();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** 最近一次“发送”的短信验证码 */
    public static synchronized String lastSmsCode() {
        return lastSms;
    }

    /** 最近一次发往该手机号的短信验证码 */
    public static String lastSmsCode(String mobile) {
        return identity.smsCode(mobile);
    }

    /** 令牌立即过期：下次使用答 80011，可用 base/delay_token 续期 */
    public static void expireToken(String tokenSNO) {
        identity.expire(tokenSNO, false);
    }

    /** 会话结束：令牌与刷新都失效，下次使用答 80012 */
    public static void endSession(String tokenSNO) {
        identity.expire(tokenSNO, true);
    }

    /** 网页端二维码：签发一个 qrid（businessType NA/CP/FACE/…），返回二维码内容 JSON */
    public static String issueQr(String businessType) {
        return identity.issueQr(businessType);
    }

    /** 二维码状态："0" 待确认，"1" 已确认（确认者附后） */
    public static String qrStatus(String qrid) {
        return identity.qrStatus(qrid);
    }

    /** 电子营业执照小程序的确认：把 qrid 批给该企业账号 */
    public static void approveEbl(String qrid, String corpLoginNo) {
        identity.approveEbl(qrid, corpLoginNo);
    }

    /** 最近签发给应用、由它带入电子营业执照小程序的 qrid */
    public static String lastEblQrid() {
        return identity.lastEbl;
    }

    /** 电子社保卡授权页（含签名参数的地址）上持卡人授权登录：返回该页交给应用的 JSON */
    public static String esscAnswer(String pageUrl, String idNumber) {
        return Identity.esscAnswer(pageUrl, idNumber);
    }

    static synchronized void sms(String mobile, String code) {
        lastSms = code;
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
    }

    /** 业务失败：以 code/msg 作答 */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一个请求：查询参数与表单字段（线上名 → 解码后的值）、请求头、正文 */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Headers headers;
        String body = "";
        /** 替身自用的接口：字段不改名、不加密 */
        boolean plain;

        Req(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        /** 按源名取值：先取改名后的线上名，再取源名；密文字段解密 */
        String f(String name) {
            String v = params.get(FieldNameMapper.mapFieldName(name));
            if (v == null) {
                v = params.get(name);
            }
            return v == null || plain || !ENCRYPTED.contains(name) ? v : decrypt(v);
        }

        String need(String name) {
            String v = f(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail("90001", "缺少必要参数：" + name);
            }
            return v.trim();
        }

        String header(String name) {
            String v = headers.getFirst(FieldNameMapper.mapFieldName(name));
            return v != null ? v : headers.getFirst(name);
        }
    }

    /** SM4/ECB/PKCS7，密钥为 AppEnv 的 appId，明文 GBK，Base64 */
    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppEnv.ENV.appId.getBytes(), "SM4"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), Charset.forName("GBK"));
        } catch (Exception e) {
            throw new Fail("90002", "参数解密失败");
        }
    }

    /** 按 SignInterceptor 的做法重算签名：三个签名头 + 全部查询与表单参数，k+v 排序拼接后加盐，SM3 */
    private static void checkSignature(Req r) {
        String stamp = r.header("dataStamp");
        String nonce = r.header("nonce");
        String accessId = r.header("accessId");
        String sign = r.header("dataSign");
        if (sign == null || stamp == null || nonce == null || !AppEnv.ENV.accessId.equals(accessId)) {
            throw new Fail("90003", "签名校验失败");
        }
        Map<String, String> signed = new HashMap<>(r.params);
        signed.put(FieldNameMapper.mapFieldName("dataStamp"), stamp);
        signed.put(FieldNameMapper.mapFieldName("nonce"), nonce);
        signed.put(FieldNameMapper.mapFieldName("accessId"), accessId);
        String digest = sm3Hex(QueryStringBuilder.buildSortedQuery(signed) + AppEnv.ENV.signKey);
        if (!sign.equalsIgnoreCase(digest) && !sign.equals(Base64.getEncoder().encodeToString(Hex.decode(digest)))) {
            throw new Fail("90003", "签名校验失败");
        }
    }

    static String sm3Hex(String text) {
        byte[] src = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(src, 0, src.length);
        byte[] digest = new byte[32];
        sm3.doFinal(digest, 0);
        return Hex.toHexString(digest);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("portal/")) {
                path = path.substring("portal/".length());
            }
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders());
            r.body = read(ex.getRequestBody());
            parse(r.params, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(r.params, r.body);
            }
            if (fido.handles(path)) {
                reply = fido.handle(r);
            } else if (path.startsWith("rest/2.0/") || path.startsWith("standin/")) {
                r.plain = true;
                reply = answer(r);
            } else {
                reply = answerSigned(r);
            }
        } catch (Fail f) {
            reply = msg(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = msg("99999", "服务器内部错误", null);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answerSigned(Req r) {
        try {
            checkSignature(r);
        } catch (Fail f) {
            return msg(f.code, f.getMessage(), null);
        }
        return answer(r);
    }

    private static String answer(Req r) {
        try {
            synchronized (StandInServer.class) {
                Object data = identity.handle(r);
                return data instanceof Raw ? ((Raw) data).json : msg("0", "成功", data);
            }
        } catch (Fail f) {
            return msg(f.code, f.getMessage(), null);
        }
    }

    /** 已成形的应答 JSON（不再套 Msg） */
    static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    static String msg(String code, String text, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", text);
        if (data != null) {
            m.put("data", data);
        }
        return GSON.toJson(m);
    }

    private static void parse(Map<String, String> into, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new Fail("90001", "参数格式错误");
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
