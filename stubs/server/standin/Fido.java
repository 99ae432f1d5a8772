// Stand-in for the FIDO UAF server ("MFAS", .../uap-proxy/uaf/v1) the FIDO SDK talks to, and for its trusted facets list
// (.../uap-proxy/uaf/v1/facets).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.StandInServer.Req;

/**
 * FIDO 注册、认证、注销与状态查询：按用户（NaturalInfo.userId）、认证方式与设备记录注册；
 * 认证通过后以应用自己的登录回复（Msg&lt;LoginUser&lt;NaturalUser&gt;&gt;）作答。
 */
final class Fido {

    private static final String[] PATHS = {"reg/receive", "reg/send", "reg/status", "reg/deleteall", "reg/delete",
            "reg/adduvi", "auth/receive", "auth/send", "idauth/receive", "idauth/send", "device/support", "device/list", "facets"};

    /** 本应用（清单的 package）：其 facet ID 受信 */
    private static final String APP_PACKAGE = "gov.valbenix.gs";

    /** 已注册："userName|authType|deviceID" → {aaid, keyID, publicKey} */
    private final Map<String, String[]> registered = new HashMap<>();
    /** 进行中的注册/认证，按 transNo */
    private final Map<String, JsonObject> pending = new HashMap<>();

    boolean handles(String path) {
        for (String p : PATHS) {
            if (path.endsWith(p)) {
                return true;
            }
        }
        return false;
    }

    synchronized String handle(Req r) {
        if (r.path.endsWith("facets")) {
            return facets();
        }
        JsonObject body = new JsonParser().parse(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        JsonObject ctx = body.has("context") ? body.getAsJsonObject("context") : new JsonObject();
        String path = r.path;
        String transNo = str(ctx, "transNo");
        String user = str(ctx, "userName");
        String device = device(ctx);
        List<String> types = types(ctx.get("authType"));
        String type = types.isEmpty() ? "" : types.get(0);
        JsonObject out = new JsonObject();
        if (path.endsWith("reg/receive") || path.endsWith("auth/receive") && !path.endsWith("idauth/receive")) {
            boolean reg = path.endsWith("reg/receive");
            if (transNo.isEmpty() || !known(user)) {
                return fail(1401, "用户不存在或参数不全");
            }
            if (!reg && !isRegistered(user, type, device)) {
                return fail(1402, "该认证方式未开通");
            }
            pending.put(transNo, ctx);
            String[] key = reg ? null : registered.get(registration(user, type, device));
            out.addProperty("uafRequest", uafRequest(reg ? "Reg" : "Auth", ctx, transNo, user,
                    reg ? criteria(type) : criteria(type).put("aaid", key[0]).put("keyIDs", key[1])));
        } else if (path.endsWith("reg/send") || path.endsWith("auth/send") && !path.endsWith("idauth/send")) {
            JsonObject started = pending.remove(transNo);
            if (started == null || !user.equals(str(started, "userName")) || str(body, "uafResponse").isEmpty()) {
                return fail(1403, "认证流程无效，请重试");
            }
            String[] key = path.endsWith("reg/send") ? null : registered.get(registration(user, type, device(started)));
            JsonObject assertion = assertion(str(body, "uafResponse"), started, key == null ? null : key[2]);
            if (assertion == null || key != null && !key[1].equals(str(assertion, "keyID"))) {
                return fail(1404, "认证数据校验失败");
            }
            if (path.endsWith("reg/send")) {
                registered.put(user + "|" + type + "|" + device(started),
                        new String[]{str(assertion, "aaid"), str(assertion, "keyID"), str(assertion, "publicKey")});
            } else {
                Object login;
                synchronized (StandInServer.class) {
                    login = StandInServer.identity.loginReply(user);
                }
                if (login == null) {
                    return fail(1401, "用户不存在或未激活");
                }
                out.addProperty("userAuthInfo", StandInServer.msg("0", "成功", login));
            }
        } else if (path.endsWith("reg/status")) {
            JsonArray rows = new JsonArray();
            for (String t : types) {
                JsonArray row = new JsonArray();
                for (String ignored : types(ctx.get("transType")).isEmpty() ? List.of("00") : types(ctx.get("transType"))) {
                    row.add(isRegistered(user, t, device) ? "1" : "0");
                }
                rows.add(row);
            }
            out.add("regStatus", rows);
        } else if (path.endsWith("reg/delete") || path.endsWith("reg/deleteall")) {
            JsonArray authenticators = new JsonArray();
            for (String t : types) {
                for (String k : new ArrayList<>(registered.keySet())) {
                    if (k.startsWith(user + "|" + t + "|") && (device.isEmpty() || k.endsWith("|" + device) || k.endsWith("|"))) {
                        JsonObject authenticator = new JsonObject();
                        authenticator.addProperty("aaid", registered.get(k)[0]);
                        authenticator.addProperty("keyID", registered.remove(k)[1]);
                        authenticators.add(authenticator);
                    }
                }
            }
            JsonObject dereg = message("Dereg", ctx, transNo);
            dereg.add("authenticators", authenticators);
            out.addProperty("uafRequest", "[" + dereg + "]");
        } else if (path.endsWith("idauth/receive")) {
            pending.put(transNo, ctx);
            out.addProperty("uafRequest", uafRequest("Auth", ctx, transNo, user, criteria(type)));
        } else if (path.endsWith("idauth/send")) {
            JsonObject started = pending.remove(transNo);
            if (started == null) {
                return fail(1403, "认证流程无效，请重试");
            }
            JsonObject fc = registered.entrySet().stream().filter(e -> e.getKey().startsWith(user + "|"))
                    .map(e -> assertion(str(body, "uafResponse"), started, e.getValue()[2])).filter(Objects::nonNull)
                    .map(a -> a.getAsJsonObject("fc")).findFirst().orElse(null);
            if (fc == null) {
                return fail(1404, "认证数据校验失败");
            }
            boolean samePerson;
            synchronized (StandInServer.class) {
                samePerson = StandInServer.identity.samePerson(str(fc, "cardName"), str(fc, "cardNo"));
            }
            if (!samePerson) {
                return fail(1405, "姓名与身份证号不一致");
            }
        } else if (path.endsWith("device/support")) {
            JsonArray accepted = new JsonArray();
            types.stream().filter(t -> USER_VERIFICATION.containsKey(t)).forEach(t -> accepted.add(criteria(t).set()));
            JsonObject policy = new JsonObject();
            policy.add("accepted", accepted);
            JsonObject support = message("Reg", ctx, transNo);
            support.add("policy", policy);
            out.addProperty("uafRequest", "[" + support + "]");
        } else if (path.endsWith("device/list")) {
            JsonArray list = new JsonArray();
            registered.keySet().stream().filter(k -> k.startsWith(user + "|")).forEach(k -> list.add(k.substring(k.lastIndexOf('|') + 1)));
            out.add("devices", list);
        }
        // reg/adduvi: the additional user verification is accepted as given
        out.addProperty("statusCode", 1200);
        out.addProperty("description", "OK");
        return out.toString();
    }

    private boolean known(String user) {
        synchronized (StandInServer.class) {
            return StandInServer.identity.knownUser(user);
        }
    }

    private boolean isRegistered(String user, String type, String device) {
        return registration(user, type, device) != null;
    }

    /** 该用户此方式在该设备上的注册（键），无则 null */
    private String registration(String user, String type, String device) {
        String key = user + "|" + type + "|";
        return registered.containsKey(key + device) ? key + device : registered.keySet().stream()
                .filter(k -> k.equals(key) || device.isEmpty() && k.startsWith(key)).findFirst().orElse(null);
    }

    /** UAF 用户验证方式（USER_VERIFY_*）按 authType */
    private static final Map<String, Integer> USER_VERIFICATION = Map.of("00", 0x02, "01", 0x40, "02", 0x10, "03", 0x80, "11", 0x08);

    /** 策略的一条匹配条件 */
    private static final class Criteria {
        final JsonObject json = new JsonObject();

        Criteria put(String key, Object value) {
            if (value instanceof Integer) {
                json.addProperty(key, (Integer) value);
            } else {
                JsonArray values = new JsonArray();
                values.add(String.valueOf(value));
                json.add(key, values);
            }
            return this;
        }

        /** 只含本条件的一组 */
        JsonArray set() {
            JsonArray set = new JsonArray();
            set.add(json);
            return set;
        }
    }

    private static Criteria criteria(String type) {
        Criteria criteria = new Criteria();
        return USER_VERIFICATION.containsKey(type) ? criteria.put("userVerification", USER_VERIFICATION.get(type)) : criteria;
    }

    /** 客户端的 UAF 回复（断言为 UAFV1JSON）中的断言，其 fc 为解开的 fcParams；挑战不是本次发出的或签名不对时为 null */
    private static JsonObject assertion(String uafResponse, JsonObject started, String publicKey) {
        try {
            // Each assertion is read as base64url-encoded JSON carrying aaid, keyID, counter,
            // publicKey and signature. UAF 1.0 clients instead send the UAFV1TLV scheme, where the
            // assertion is a base64url-encoded tagged binary structure.
            Base64.Decoder base64 = Base64.getUrlDecoder();
            JsonObject response = new JsonParser().parse(uafResponse).getAsJsonArray().get(0).getAsJsonObject();
            String fcParams = str(response, "fcParams");
            JsonObject fc = new JsonParser().parse(new String(base64.decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject assertion = new JsonParser().parse(new String(base64.decode(str(response.getAsJsonArray("assertions")
                    .get(0).getAsJsonObject(), "assertion")), StandardCharsets.UTF_8)).getAsJsonObject();
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // With no stored key, as on reg/send, the signature is checked against the public key
            // carried in the assertion itself. A UAF server would also verify the registration's
            // attestation.
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                    base64.decode(publicKey != null ? publicKey : str(assertion, "publicKey")))));
            assertion.add("fc", fc);
            // The signed text is fcParams, aaid, keyID and counter joined with dots, not the TLV
            // signed-data block a UAF authenticator signs. The counter is only part of that text
            // and is not compared with an earlier one, whereas UAF servers track the signature
            // counter.
            signature.update((fcParams + "." + str(assertion, "aaid") + "." + str(assertion, "keyID") + "."
                    + str(assertion, "counter")).getBytes(StandardCharsets.UTF_8));
            // Of the final challenge parameters, only the challenge is compared here. UAF servers
            // also check the appID and facetID in fcParams against the trusted facets.
            return str(fc, "challenge").equals(str(started, "challenge"))
                    && signature.verify(base64.decode(str(assertion, "signature"))) ? assertion : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** UAF 请求报文：带挑战与策略（只接受 criteria 所说的认证器），挑战记入 ctx */
    private static String uafRequest(String op, JsonObject ctx, String transNo, String user, Criteria criteria) {
        JsonObject msg = message(op, ctx, transNo);
        ctx.addProperty("challenge", Identity.id(""));
        msg.addProperty("challenge", str(ctx, "challenge"));
        msg.addProperty("username", user);
        JsonObject policy = new JsonObject();
        JsonArray accepted = new JsonArray();
        accepted.add(criteria.set());
        policy.add("accepted", accepted);
        msg.add("policy", policy);
        JsonArray array = new JsonArray();
        array.add(msg);
        return array.toString();
    }

    /** 可信 facet 列表（FIDO AppID 与 Facet 规范）：本应用的 facet ID，算法同 UAF 客户端 */
    private static String facets() {
        try {
            JsonArray ids = new JsonArray();
            // This hashes the package name. The FIDO AppID and Facet specification derives an
            // android:apk-key-hash facet ID from the SHA-1 of the APK's signing certificate,
            // base64-encoded.
            ids.add("android:apk-key-hash:" + Base64.getEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(APP_PACKAGE.getBytes(StandardCharsets.UTF_8))));
            JsonObject facet = new JsonObject();
            facet.add("version", version());
            facet.add("ids", ids);
            JsonArray trusted = new JsonArray();
            trusted.add(facet);
            JsonObject out = new JsonObject();
            out.add("trustedFacets", trusted);
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject message(String op, JsonObject ctx, String transNo) {
        JsonObject header = new JsonObject();
        header.add("upv", version());
        header.addProperty("op", op);
        header.addProperty("appID", str(ctx, "appID"));
        header.addProperty("serverData", transNo);
        JsonObject msg = new JsonObject();
        msg.add("header", header);
        return msg;
    }

    /** UAF 1.0 */
    private static JsonObject version() {
        JsonObject version = new JsonObject();
        version.addProperty("major", 1);
        version.addProperty("minor", 0);
        return version;
    }

    private static String device(JsonObject ctx) {
        String id = str(ctx, "deviceID");
        return id.isEmpty() && ctx.has("devices") && ctx.get("devices").isJsonObject()
                ? str(ctx.getAsJsonObject("devices"), "deviceID") : id;
    }

    private static List<String> types(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
        } else if (e != null && e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String fail(int code, String description) {
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", code);
        out.addProperty("description", description);
        return out.toString();
    }
}
