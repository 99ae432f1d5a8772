/*
 * Stand-in for the in-app UAF client library (com.noknok.android.uaf.framework.service.UafIntentProcessor),
 * which com.ixdario.appsdk.commlib.UafIntentClient loads by reflection and calls with each request
 * intent. It plays the UAF client and four software authenticators (fingerprint, face, gesture,
 * voice) with no hardware: it answers DISCOVER, CHECK_POLICY and UAF_OPERATION (Reg, Auth, Dereg)
 * requests in FIDO UAF 1.0 message form, keeps one EC key pair per app ID, authenticator and user in
 * the app's private preferences, and signs the final challenge parameters, which carry the server's
 * challenge, and the ID card's name and number that real-name checks hand in (additionalData cardName and
 * cardNo). Fingerprint and face count as verified; the gesture authenticator keeps the gesture
 * hash (UVT) given at registration and compares it at authentication; the voice authenticator
 * records a sample through the voice plugin's VoiceCollect screen.
 *
 * Assertions are JSON, not UAF TLV: assertionScheme "UAFV1JSON", assertion = base64url of
 * {aaid, keyID, counter, publicKey (base64url X.509; Reg only), signature}; the signature
 * (SHA256withECDSA, base64url DER) covers the UTF-8 bytes of fcParams + "." + aaid + "." + keyID + "." + counter.
 */
package com.noknok.android.uaf.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * processIntent answers DISCOVER itself and passes every other request type to process, which
 * picks or looks up an authenticator and returns a UAF error code; on success it leaves the
 * response message in the uafResponse field, which process clears first and processIntent then
 * wraps into the reply's message extra.
 */
public class UafIntentProcessor {

    /** registrations, keyed "appID|aaid|username": JSON {keyID, counter, uvt, publicKey, privateKey} */
    private static final String PREFS = "uaf_standin_registrations";

    private static final int UV_FINGERPRINT = 0x02;
    private static final int UV_VOICEPRINT = 0x08;
    private static final int UV_FACEPRINT = 0x10;
    private static final int UV_PATTERN = 0x80;

    /** aaid, title, user verification flag */
    private static final Object[][] AUTHENTICATORS = {
            {"4E4B#0001", "指纹", UV_FINGERPRINT},
            {"4E4B#0002", "人脸", UV_FACEPRINT},
            {"4E4B#0003", "手势密码", UV_PATTERN},
            {"4E4B#0004", "声纹", UV_VOICEPRINT},
    };

    private static final int NO_ERROR = 0;
    private static final int USER_CANCELLED = 3;
    private static final int NO_SUITABLE_AUTHENTICATOR = 5;
    private static final int PROTOCOL_ERROR = 6;
    private static final int UNKNOWN = 255;

    /** the UAF response message of the request being processed */
    private String uafResponse;

    public Intent processIntent(Intent request, Context context) {
        String type = request.getStringExtra("UAFIntentType");
        Intent reply = new Intent();
        reply.putExtra("componentName", new ComponentName(context, UafIntentProcessor.class).flattenToString());
        int errorCode;
        try {
            if ("DISCOVER".equals(type)) {
                reply.putExtra("UAFIntentType", "DISCOVER_RESULT");
                reply.putExtra("discoveryData", discoveryData().toString());
                errorCode = NO_ERROR;
            } else {
                boolean checkOnly = "CHECK_POLICY".equals(type);
                reply.putExtra("UAFIntentType", checkOnly ? "CHECK_POLICY_RESULT" : "UAF_OPERATION_RESULT");
                errorCode = process(context, new JSONObject(request.getStringExtra("message")), checkOnly);
                if (errorCode == NO_ERROR && uafResponse != null) {
                    reply.putExtra("message", new JSONObject().put("uafProtocolMessage", uafResponse).toString());
                }
            }
        } catch (JSONException | NullPointerException e) {
            errorCode = PROTOCOL_ERROR;
        } catch (Exception e) {
            errorCode = UNKNOWN;
        }
        reply.putExtra("errorCode", (short) errorCode);
        return reply;
    }

    private static JSONObject discoveryData() throws JSONException {
        JSONArray authenticators = new JSONArray();
        for (Object[] authenticator : AUTHENTICATORS) {
            authenticators.put(new JSONObject().put("aaid", authenticator[0]).put("title", authenticator[1])
                    .put("userVerification", authenticator[2]).put("assertionScheme", "UAFV1JSON"));
        }
        return new JSONObject()
                .put("supportedUAFVersions", new JSONArray().put(new JSONObject().put("major", 1).put("minor", 0)))
                .put("clientVendor", "stand-in")
                .put("availableAuthenticators", authenticators);
    }

    private int process(Context context, JSONObject message, boolean checkOnly) throws Exception {
        uafResponse = null;
        JSONObject extras = message.optJSONObject("additionalData");
        if (extras == null) {
            extras = new JSONObject();
        }
        JSONObject uafRequest = new JSONArray(message.getString("uafProtocolMessage")).getJSONObject(0);
        JSONObject header = uafRequest.getJSONObject("header");
        JSONObject upv = header.getJSONObject("upv");
        // Any protocol version other than 1.0 gives PROTOCOL_ERROR in this stub, whereas the FIDO
        // UAF client API defines UNSUPPORTED_VERSION (4) for that case.
        if (upv.getInt("major") != 1 || upv.getInt("minor") != 0) {
            return PROTOCOL_ERROR;
        }
        String appID = header.optString("appID");
        if (appID.isEmpty()) {
            appID = facetID(context);
        }
        SharedPreferences registrations = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONObject policy = uafRequest.optJSONObject("policy");
        int hint = userVerificationOf(extras.optString("fidoType"));
        switch (header.getString("op")) {
            case "Reg": {
                Object[] authenticator = null;
                for (Object[] candidate : AUTHENTICATORS) {
                    if ((hint == 0 || ((int) candidate[2] & hint) != 0)
                            && (policy == null || accepts(policy, (String) candidate[0], (int) candidate[2], null))) {
                        authenticator = candidate;
                        break;
                    }
                }
                if (authenticator == null) {
                    return NO_SUITABLE_AUTHENTICATOR;
                }
                if (checkOnly) {
                    return NO_ERROR;
                }
                String aaid = (String) authenticator[0];
                String uvt = extras.optString("gestureUVT");
                if ((int) authenticator[2] == UV_PATTERN && uvt.isEmpty()
                        || (int) authenticator[2] == UV_VOICEPRINT && !VoiceSampleActivity.collect(context)) {
                    return USER_CANCELLED;
                }
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair keyPair = generator.generateKeyPair();
                byte[] id = new byte[32];
                new SecureRandom().nextBytes(id);
                String keyID = base64url(id);
                String publicKey = base64url(keyPair.getPublic().getEncoded());
                registrations.edit().putString(appID + "|" + aaid + "|" + uafRequest.getString("username"),
                        new JSONObject().put("keyID", keyID).put("counter", 0).put("uvt", uvt).put("publicKey", publicKey)
                                .put("privateKey", base64url(keyPair.getPrivate().getEncoded())).toString()).apply();
                String fcParams = finalChallengeParams(context, appID, uafRequest.getString("challenge"), extras);
                JSONObject assertion = new JSONObject().put("aaid", aaid).put("keyID", keyID).put("counter", 0)
                        .put("publicKey", publicKey)
                        .put("signature", sign(keyPair.getPrivate(), fcParams + "." + aaid + "." + keyID + ".0"));
                uafResponse = response(header, fcParams, assertion);
                return NO_ERROR;
            }
            case "Auth": {
                String username = extras.optString("username");
                String found = null;
                for (Map.Entry<String, ?> entry : registrations.getAll().entrySet()) {
                    String[] key = entry.getKey().split("\\|", 3);
                    Object[] authenticator = authenticator(key[1]);
                    if (!key[0].equals(appID) || authenticator == null
                            || hint != 0 && ((int) authenticator[2] & hint) == 0
                            || !username.isEmpty() && !username.equals(key[2])) {
                        continue;
                    }
                    String keyID = new JSONObject((String) entry.getValue()).getString("keyID");
                    if (policy == null || accepts(policy, key[1], (int) authenticator[2], keyID)) {
                        found = entry.getKey();
                        break;
                    }
                }
                if (found == null) {
                    return NO_SUITABLE_AUTHENTICATOR;
                }
                if (checkOnly) {
                    return NO_ERROR;
                }
                String aaid = found.split("\\|", 3)[1];
                JSONObject registration = new JSONObject(registrations.getString(found, null));
                int userVerification = (int) authenticator(aaid)[2];
                if (userVerification == UV_PATTERN && !registration.getString("uvt").equals(extras.optString("gestureUVT"))) {
                    return NO_SUITABLE_AUTHENTICATOR;
                }
                if (userVerification == UV_VOICEPRINT && !VoiceSampleActivity.collect(context)) {
                    return USER_CANCELLED;
                }
                int counter = registration.getInt("counter") + 1;
                registrations.edit().putString(found, registration.put("counter", counter).toString()).apply();
                String keyID = registration.getString("keyID");
                PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.decode(registration.getString("privateKey"), Base64.URL_SAFE)));
                String fcParams = finalChallengeParams(context, appID, uafRequest.getString("challenge"), extras);
                JSONObject assertion = new JSONObject().put("aaid", aaid).put("keyID", keyID).put("counter", counter)
                        .put("signature", sign(privateKey, fcParams + "." + aaid + "." + keyID + "." + counter));
                uafResponse = response(header, fcParams, assertion);
                return NO_ERROR;
            }
            case "Dereg": {
                if (checkOnly) {
                    return NO_ERROR;
                }
                JSONArray authenticators = uafRequest.getJSONArray("authenticators");
                SharedPreferences.Editor editor = registrations.edit();
                for (Map.Entry<String, ?> entry : registrations.getAll().entrySet()) {
                    String[] key = entry.getKey().split("\\|", 3);
                    String keyID = new JSONObject((String) entry.getValue()).getString("keyID");
                    for (int i = 0; i < authenticators.length() && key[0].equals(appID); i++) {
                        JSONObject authenticator = authenticators.getJSONObject(i);
                        String deregKeyID = authenticator.optString("keyID");
                        if (authenticator.getString("aaid").equals(key[1]) && (deregKeyID.isEmpty() || deregKeyID.equals(keyID))) {
                            editor.remove(entry.getKey());
                        }
                    }
                }
                editor.apply();
                uafResponse = "";
                return NO_ERROR;
            }
            default:
                return PROTOCOL_ERROR;
        }
    }

    private static Object[] authenticator(String aaid) {
        for (Object[] authenticator : AUTHENTICATORS) {
            if (authenticator[0].equals(aaid)) {
                return authenticator;
            }
        }
        return null;
    }

    private static int userVerificationOf(String fidoType) {
        switch (fidoType) {
            case "FINGER":
                return UV_FINGERPRINT;
            case "FACE":
                return UV_FACEPRINT;
            case "GESTURE":
                return UV_PATTERN;
            case "IRIS":
                return 0x40;
            default:
                return 0;
        }
    }

    /**
     * A UAF policy accepts the authenticator when one of its accepted sets has a match criteria
     * that fits it, and none of its disallowed ones does.
     */
    private static boolean accepts(JSONObject policy, String aaid, int userVerification, String keyID) throws JSONException {
        JSONArray disallowed = policy.optJSONArray("disallowed");
        for (int i = 0; disallowed != null && i < disallowed.length(); i++) {
            if (fits(disallowed.getJSONObject(i), aaid, userVerification, keyID)) {
                return false;
            }
        }
        JSONArray accepted = policy.getJSONArray("accepted");
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray set = accepted.getJSONArray(i);
            for (int j = 0; j < set.length(); j++) {
                if (fits(set.getJSONObject(j), aaid, userVerification, keyID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only aaid, keyIDs and userVerification are checked here, and the other fields of a UAF
     * MatchCriteria, such as assertionSchemes or keyProtection, are ignored. userVerification also
     * matches on any shared bit, even when USER_VERIFY_ALL is set, where the UAF rules require
     * every bit.
     */
    private static boolean fits(JSONObject criteria, String aaid, int userVerification, String keyID) {
        JSONArray aaids = criteria.optJSONArray("aaid");
        JSONArray keyIDs = criteria.optJSONArray("keyIDs");
        return (aaids == null || aaids.toString().contains("\"" + aaid + "\""))
                && (!criteria.has("userVerification") || (criteria.optInt("userVerification") & userVerification) != 0)
                && (keyIDs == null || keyID != null && keyIDs.toString().contains("\"" + keyID + "\""));
    }

    /**
     * The FIDO UAF facet ID for an Android app is the SHA-1 hash of its APK signing certificate.
     * This stub hashes the package name instead, so for the same app its value differs from the
     * real one.
     */
    private static String facetID(Context context) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(context.getPackageName().getBytes("UTF-8"));
        return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String finalChallengeParams(Context context, String appID, String challenge, JSONObject extras) throws Exception {
        JSONObject fcParams = new JSONObject().put("appID", appID).put("challenge", challenge)
                .put("facetID", facetID(context)).put("channelBinding", new JSONObject())
                .put("cardName", extras.opt("cardName")).put("cardNo", extras.opt("cardNo"));
        return base64url(fcParams.toString().getBytes("UTF-8"));
    }

    private static String sign(PrivateKey privateKey, String signedData) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        signature.update(signedData.getBytes("UTF-8"));
        return base64url(signature.sign());
    }

    private static String response(JSONObject header, String fcParams, JSONObject assertion) throws Exception {
        JSONObject assertions = new JSONObject().put("assertionScheme", "UAFV1JSON")
                .put("assertion", base64url(assertion.toString().getBytes("UTF-8")));
        return new JSONArray().put(new JSONObject().put("header", header).put("fcParams", fcParams)
                .put("assertions", new JSONArray().put(assertions))).toString();
    }

    private static String base64url(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
