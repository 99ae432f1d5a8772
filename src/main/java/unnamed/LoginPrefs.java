/*
 * Persists the SDK's login state in the SharedPreferences held in prefs. Flags, times and ids are
 * stored as plain values, while user, token, corp and lookup objects are stored as Gson JSON
 * strings. Objects go through putJson and getJson, so a null object removes its key and a missing
 * key reads back as null. The set and map getters turn that null into a new empty collection; the
 * list getters do not. Every method uses prefs directly, so none may run before it is assigned.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.MyCorp;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录信息缓存：SharedPreferences 上的静态读写，对象以 Gson 的 JSON 保存。prefs 由 TacSdk.init 赋值。
 */
public final class LoginPrefs {

    public static SharedPreferences prefs;

    private static final Gson gson = new Gson();

    /**
     * Returns the editor without saving, so each caller ends the chain with apply. apply updates
     * the in-memory values at once and writes to disk in the background.
     */
    public static SharedPreferences.Editor putPref(String key, String value) {
        return prefs.edit().putString(key, value);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * A null value reaches putString as null, which SharedPreferences treats as removing the key;
     * this is how saveToken(null) clears the token.
     */
    private static void putJson(String key, Object value) {
        putPref(key, value == null ? null : gson.toJson(value)).apply();
    }

    private static <T> T getJson(String key, Type type) {
        // An absent key gives null without calling Gson. A present value is parsed into the given
        // type, which may be a TypeToken type so that generic collections come back with their
        // element types.
        String json = prefs.getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public static void saveLastLoginTime(long time) {
        prefs.edit().putLong("last_login_time", time).apply();
    }

    public static void saveLastLoginType(UserType userType) {
        putPref("last_login_type", userType.name()).apply();
    }

    /**
     * 上次登录的用户类型，从未登录时为null
     */
    public static UserType getLastLoginType() {
        String name = prefs.getString("last_login_type", null);
        // valueOf throws IllegalArgumentException if the stored text is not the name of a UserType
        // constant. saveLastLoginType writes name(), so its own values read back unchanged.
        return name == null ? null : UserType.valueOf(name);
    }

    public static void saveLoginMode(AuthType authType) {
        putPref("login_mode", authType.name()).apply();
    }

    public static void saveLastLoginNatural(String number) {
        putPref("last_login_natural", number).apply();
    }

    public static NaturalUser getNaturalUser() {
        return getJson("natural_user", NaturalUser.class);
    }

    public static void saveNaturalUser(NaturalUser user) {
        putJson("natural_user", user);
    }

    /**
     * 本机登录过的自然人，返回可修改的新集合
     */
    public static Set<NaturalUser> getNaturalUserSet() {
        // The anonymous TypeToken subclass captures HashSet<NaturalUser>, so Gson builds a HashSet
        // of NaturalUser objects whose membership follows NaturalUser's equals and hashCode.
        Set<NaturalUser> users = getJson("natural_user_set", new TypeToken<HashSet<NaturalUser>>() {
        }.getType());
        return users == null ? new HashSet<NaturalUser>() : users;
    }

    public static void saveNaturalUserSet(Set<NaturalUser> users) {
        putJson("natural_user_set", users);
    }

    public static CorpUser getCorpUser() {
        return getJson("corp_user", CorpUser.class);
    }

    public static void saveCorpUser(CorpUser user) {
        putJson("corp_user", user);
    }

    /**
     * 本机登录过的法人，返回可修改的新集合
     */
    public static Set<CorpUser> getCorpSet() {
        Set<CorpUser> corps = getJson("login_corp_lst", new TypeToken<HashSet<CorpUser>>() {
        }.getType());
        return corps == null ? new HashSet<CorpUser>() : corps;
    }

    public static Token getToken() {
        return getJson("token", Token.class);
    }

    /**
     * 保存token，null清除
     */
    public static void saveToken(Token token) {
        putJson("token", token);
    }

    public static String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public static void saveDeviceId(String deviceId) {
        putPref("device_id", deviceId).apply();
    }

    /**
     * 法人类型代码到名称的映射，未保存时为空映射
     */
    public static Map<String, String> getCorpType() {
        Map<String, String> types = getJson("corp_type", new TypeToken<HashMap<String, String>>() {
        }.getType());
        return types == null ? new HashMap<String, String>() : types;
    }

    public static void saveCorpType(Map<String, String> types) {
        putJson("corp_type", types);
    }

    public static List<MyCorp> getMyCorps() {
        // Unlike the set and map getters, this returns null when nothing is stored, so callers
        // must check for null.
        return getJson("my_corps", new TypeToken<List<MyCorp>>() {
        }.getType());
    }

    public static List<MyCorp> getMyProxyCorps() {
        return getJson("my_proxy_corps", new TypeToken<List<MyCorp>>() {
        }.getType());
    }

    /**
     * Each FIDO method stores the user id under its own key; passing null removes that key.
     */
    public static void saveFidoFp(String userId) {
        putPref("fido_fp", userId).apply();
    }

    public static void saveFidoGesture(String userId) {
        putPref("fido_gesture", userId).apply();
    }

    public static void saveFidoFace(String userId) {
        putPref("fido_face", userId).apply();
    }

    public static void saveFidoVoice(String userId) {
        putPref("fido_voice", userId).apply();
    }
}
