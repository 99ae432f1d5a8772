// Stand-in for the FIDO UAF server ("MFAS", .../uap-proxy/uaf/v1) the FIDO SDK talks to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Req;

/**
 * FIDO 注册、认证、注销与状态查询：按用户（NaturalInfo.userId）、认证方式与设备记录注册；
 * 认证通过后以应用自己的登录回复（Msg&lt;LoginUser&lt;NaturalUser&gt;&gt;）作答。
 */
final class Fido {

    private static final String[] PATHS = {"reg/receive", "reg/send", "reg/status", "reg/deleteall", "reg/delete",
            "reg/adduvi", "auth/receive", "auth/send", "idauth/receive", "idauth/send", "device/support", "device/list"};

    /** 已注册："userName|authType|deviceID" */
    private final Set<String> registered = new HashSet<>();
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
            out.addProperty("uafRequest", uafRequest(reg ? "Reg" : "Auth", ctx, transNo, user));
        } else if (path.endsWith("reg/send") || path.endsWith("auth/send") && !path.endsWith("idauth/send")) {
            JsonObject started = pending.remove(transNo);
            if (started == null || !user.equals(str(started, "userName")) || str(body, "uafResponse").isEmpty()) {
                return fail(1403, "认证流程无效，请重试");
            }
            if (path.endsWith("reg/send")) {
                registered.add(user + "|" + type + "|" + device(started));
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
            for (String ignored : types(ctx.get("transType")).isEmpty() ? List.of("00") : types(ctx.get("transType"))) {
                JsonArray row = new JsonArray();
                for (String t : types) {
                    row.add(isRegistered(user, t, device) ? "1" : "0");
                }
                rows.add(row);
            }
            out.add("regStatus", rows);
        } else if (path.endsWith("reg/delete") || path.endsWith("reg/deleteall")) {
            for (String t : types) {
                registered.removeIf(k -> k.startsWith(user + "|" + t + "|") && (device.isEmpty() || k.endsWith("|" + device)
                        || k.endsWith("|")));
            }
            out.addProperty("uafRequest", uafRequest("Dereg", ctx, transNo, user));
        } else if (path.endsWith("idauth/receive")) {
            pending.put(transNo, ctx);
            out.addProperty("uafRequest", uafRequest("Auth", ctx, transNo, user));
        } else if (path.endsWith("idauth/send")) {
            if (pending.remove(transNo) == null) {
                return fail(1403, "认证流程无效，请重试");
            }
        } else if (path.endsWith("device/support")) {
            JsonObject ability = new JsonObject();
            ability.add("authType", ctx.get("authType"));
            ability.add("transType", ctx.get("transType"));
            out.addProperty("uafRequest", ability.toString());
        } else if (path.endsWith("device/list")) {
            JsonArray list = new JsonArray();
            registered.stream().filter(k -> k.startsWith(user + "|")).forEach(k -> list.add(k.substring(k.lastIndexOf('|') + 1)));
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
        String key = user + "|" + type + "|";
        return registered.contains(key + device) || registered.contains(key)
                || device.isEmpty() && registered.stream().anyMatch(k -> k.startsWith(key));
    }

    /** UAF 请求报文（客户端只原样转交认证器） */
    private static String uafRequest(String op, JsonObject ctx, String transNo, String user) {
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", str(ctx, "appID"));
        header.addProperty("serverData", transNo);
        JsonObject msg = new JsonObject();
        msg.add("header", header);
        msg.addProperty("challenge", Identity.id(""));
        msg.addProperty("username", user);
        JsonArray array = new JsonArray();
        array.add(msg);
        return array.toString();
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
