/*
 * initFido stores the transport choice and marks the SDK usable only when a DISCOVER round trip
 * yields an authenticator list; until then the process, policy, support and device info calls
 * answer NOT_INITFIDO, while isHaveFinger and getSystemDeviceID read Android directly and need no
 * init. Every client request goes through send, which builds the FIDO intent, picks a transport
 * through CommunicationClientFactory and blocks on responseSignal for a reply held in the shared
 * response field. Support checks test user verification bit flags: checkSupport against the
 * discovered authenticators, and checkNetSupport against both those and the server policy. The
 * *Async variants run the same method on a new thread.
 */
package com.ixdario.appsdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixdario.appsdk.commlib.AppSdkBase;
import com.ixdario.appsdk.commlib.CommunicationClientFactory;
import com.ixdario.appsdk.commlib.UAFIntentType;
import com.ixdario.appsdk.commlib.UafRemoteServiceClient;
import com.ixdario.appsdk.commlib.api.FidoCallback;
import com.ixdario.appsdk.commlib.api.FidoParam;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.appsdk.commlib.api.IAppSDK;
import com.ixdario.appsdk.commlib.api.ICommunicationClient;
import com.ixdario.appsdk.commlib.api.IGmrzAdapter;
import com.ixdario.appsdk.commlib.api.UACPlugin;
import com.ixdario.appsdk.utils.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local FIDO layer: sends DISCOVER, CHECK_POLICY and UAF_OPERATION requests to the UAF client
 * through a commlib transport, waits for the reply and turns it into a FIDOReInfo.
 * Every call but the *Async ones blocks until the client answers, so call them off the UI thread
 * (the in-app client answers at once).
 */
public class FidoAppSDK extends AppSdkBase {

    private static final String TAG = "FidoAppSDK";

    /** user verification flags of the FIDO UAF registry */
    private static final int UV_FINGERPRINT = 0x02;
    /**
     * hasAuthenticator and policyAccepts test these with a bitwise AND, so a value of 0x12 matches
     * both UV_FINGERPRINT and UV_FACEPRINT.
     */
    private static final int UV_VOICEPRINT = 0x08;
    private static final int UV_FACEPRINT = 0x10;
    private static final int UV_EYEPRINT = 0x40;
    private static final int UV_PATTERN = 0x80;

    /**
     * Created lazily by getInstance; fidoParam and initialized therefore are shared by every
     * caller in the process.
     */
    private static FidoAppSDK instance;

    /**
     * Set by initFido; while null, send passes a null location, which CommunicationClientFactory
     * turns into the in-app UafIntentClient.
     */
    private FidoParam fidoParam;

    /**
     * True only after the last initFido saw a successful discovery; a later failing initFido sets
     * it back to false.
     */
    private boolean initialized;

    private FidoAppSDK() {
    }

    public static synchronized FidoAppSDK getInstance() {
        if (instance == null) {
            instance = new FidoAppSDK();
        }
        return instance;
    }

    /**
     * GESTURE, and any constant not listed, falls to UV_PATTERN.
     */
    private static int toUserVerification(FidoType fidoType) {
        switch (fidoType) {
            case FINGER:
                return UV_FINGERPRINT;
            case IRIS:
                return UV_EYEPRINT;
            case FACE:
                return UV_FACEPRINT;
            default:
                return UV_PATTERN;
        }
    }

    /** authType code of the server to user verification flag; 0 for methods of the server alone */
    private static int toUserVerification(String authType) {
        // "10", "12" and "13" reach the default 0, which makes checkNetSupport mark them FAILED
        // without consulting the policy.
        switch (authType) {
            case "00":
                return UV_FINGERPRINT;
            case "01":
                return UV_EYEPRINT;
            case "02":
                return UV_FACEPRINT;
            case "03":
                return UV_PATTERN;
            case "11":
                return UV_VOICEPRINT;
            default:
                return 0;
        }
    }

    /**
     * Sends one request to the UAF client and waits for its reply.
     */
    private synchronized FidoOut send(Activity context, UAFIntentType type, String message) {
        // channelBindings is sent only together with a message, so a DISCOVER intent carries
        // neither extra.
        Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.putExtra("UAFIntentType", type.getValue());
        if (message != null) {
            intent.putExtra("message", message);
            intent.putExtra("channelBindings", "{}");
        }
        IAppSDK.ClientLocation location = fidoParam == null ? null : fidoParam.getLocation();
        // On a failed bind or call the callback builds an APP_NOT_FOUND reply and passes it to a
        // NormalResponseListener, so the failure is reported through the same listener kind as a
        // normal reply.
        ICommunicationClient client = CommunicationClientFactory.create(context, location,
                new UafRemoteServiceClient.ConnectionFailureCallback() {
                    @Override
                    public void onConnectionFailed() {
                        FidoOut failed = new FidoOut();
                        failed.fidoStatus = FidoStatus.APP_NOT_FOUND;
                        new NormalResponseListener().onResponse(failed);
                    }
                });
        // Cleared before sending so a reply left over from the previous call is never returned for
        // this one; the synchronized method keeps two calls from using this field at once.
        response = null;
        // The caller key is package name, "#", and activity class, e.g. "pkg#pkg.MainActivity".
        // Only the SERVICE transport gets an IntentResponseListener; the in-app and activity
        // transports use NormalResponseListener.
        client.sendRequest(context.getPackageName() + "#" + context.getClass().getName(), intent,
                location == IAppSDK.ClientLocation.SERVICE ? new IntentResponseListener() : new NormalResponseListener());
        // Waits with no timeout and ignores interrupts, which is why the blocking methods must
        // stay off the UI thread.
        responseSignal.acquireUninterruptibly();
        // No reply object becomes FAILED, so callers can read fidoStatus without a null check.
        if (response == null) {
            response = new FidoOut();
            response.fidoStatus = FidoStatus.FAILED;
        }
        return response;
    }

    /**
     * The UAF message for the client: the server's request plus what the client needs besides it.
     */
    private static String toMessage(String uafRequest, FidoIn fidoIn) {
        JSONObject message = new JSONObject();
        JSONObject additionalData = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so unset FidoIn fields, such as a
            // missing username, are left out of additionalData rather than sent as null; fidoType
            // goes as its enum name, e.g. "FINGER".
            additionalData.put("fidoType", fidoIn.fidoType == null ? null : fidoIn.fidoType.name())
                    .put("transType", fidoIn.transType)
                    .put("username", fidoIn.username)
                    .put("gestureUVT", fidoIn.gestureUVT)
                    .put("cardName", fidoIn.cardName)
                    .put("cardNo", fidoIn.cardNo);
            message.put("uafProtocolMessage", uafRequest).put("additionalData", additionalData);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return message.toString();
    }

    /**
     * Only status and UAF message are carried over; discoveryData and responseParams are dropped
     * and description stays null.
     */
    private static FIDOReInfo toReInfo(FidoOut fidoOut) {
        FIDOReInfo fidoReInfo = new FIDOReInfo().setStatus(fidoOut.fidoStatus);
        fidoReInfo.setMfacResponse(fidoOut.fidoResponse);
        return fidoReInfo;
    }

    /**
     * Asks the client for its authenticators; null when it did not answer.
     */
    private JSONArray discover(Activity context) {
        FidoOut fidoOut = send(context, UAFIntentType.DISCOVER, null);
        if (fidoOut.fidoStatus != FidoStatus.SUCCESS || fidoOut.discoveryData == null) {
            return null;
        }
        try {
            // A missing "availableAuthenticators" array or malformed JSON throws here and is
            // treated like no answer, which initFido reports as APP_NOT_FOUND.
            return new JSONObject(fidoOut.discoveryData).getJSONArray("availableAuthenticators");
        } catch (JSONException e) {
            Logger.e(TAG, "discovery data: " + e.getMessage());
            return null;
        }
    }

    /**
     * Succeeds on the first non-null entry sharing any bit; with 0 any non-null entry matches, but
     * an empty list is still false. Example: entry userVerification 0x12, asked 0x10, 0x12 & 0x10
     * = 0x10, so true.
     */
    private static boolean hasAuthenticator(JSONArray authenticators, int userVerification) {
        for (int i = 0; i < authenticators.length(); i++) {
            JSONObject authenticator = authenticators.optJSONObject(i);
            if (authenticator != null
                    && (userVerification == 0 || (authenticator.optInt("userVerification") & userVerification) != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a policy of the server accepts an authenticator with the user verification flag.
     */
    private static boolean policyAccepts(JSONObject policy, int userVerification) {
        // "accepted" is an array of sets of criteria; one matching criteria in any set is enough,
        // and entries that are not an array or object are skipped.
        JSONArray accepted = policy == null ? null : policy.optJSONArray("accepted");
        if (accepted == null) {
            return false;
        }
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray set = accepted.optJSONArray(i);
            for (int j = 0; set != null && j < set.length(); j++) {
                JSONObject criteria = set.optJSONObject(j);
                if (criteria != null && (criteria.optInt("userVerification") & userVerification) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public FIDOReInfo initFido(Activity context, FidoParam fidoParam, Map<UACPlugin, IGmrzAdapter> uacAdapterList) {
        // Stored before discovery so its location already chooses the transport for the DISCOVER
        // round trip below.
        this.fidoParam = fidoParam;
        // The adapters are only logged; nothing from them is kept.
        if (uacAdapterList != null) {
            for (Map.Entry<UACPlugin, IGmrzAdapter> entry : uacAdapterList.entrySet()) {
                Logger.d(TAG, "plugin " + entry.getKey() + " aaid " + entry.getValue().getAAID());
            }
        }
        initialized = discover(context) != null;
        return new FIDOReInfo().setStatus(initialized ? FidoStatus.SUCCESS : FidoStatus.APP_NOT_FOUND);
    }

    /**
     * Runs the server's UAF request (Reg, Auth or Dereg); on SUCCESS mfacResponse is the client's
     * UAF response for the server.
     */
    public FIDOReInfo process(Activity context, FidoIn fidoIn) {
        if (!initialized) {
            return new FIDOReInfo().setStatus(FidoStatus.NOT_INITFIDO);
        }
        // The check comes before send, so an empty request never reaches the client.
        if (fidoIn == null || TextUtils.isEmpty(fidoIn.uafRequest)) {
            return new FIDOReInfo().setReInfo(FidoStatus.INVALID_PARAM, "uafRequest is empty");
        }
        // On SUCCESS, mfacResponse carries the client's uafProtocolMessage for the server.
        return toReInfo(send(context, UAFIntentType.UAF_OPERATION, toMessage(fidoIn.uafRequest, fidoIn)));
    }

    public void processAsync(final Activity context, final FidoIn fidoIn, final FidoCallback<FIDOReInfo> callback) {
        // Each call starts a new thread, and the callback runs on that worker thread, not on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFidoProcess(process(context, fidoIn));
            }
        }).start();
    }

    /**
     * Asks the client whether it could run the server's request, without running it.
     */
    public FIDOReInfo checkPolicy(Activity context, FidoIn fidoIn) {
        if (!initialized) {
            return new FIDOReInfo().setStatus(FidoStatus.NOT_INITFIDO);
        }
        if (fidoIn == null || TextUtils.isEmpty(fidoIn.uafRequest)) {
            return new FIDOReInfo().setReInfo(FidoStatus.INVALID_PARAM, "uafRequest is empty");
        }
        // Builds the same message as process; only the intent type differs.
        return toReInfo(send(context, UAFIntentType.CHECK_POLICY, toMessage(fidoIn.uafRequest, fidoIn)));
    }

    /**
     * Whether the device has an authenticator of the type; a null type asks for any authenticator.
     */
    public FIDOReInfo checkSupport(Activity context, FidoType fidoType) {
        if (!initialized) {
            return new FIDOReInfo().setStatus(FidoStatus.NOT_INITFIDO);
        }
        JSONArray authenticators = discover(context);
        if (authenticators == null) {
            return new FIDOReInfo().setStatus(FidoStatus.APP_NOT_FOUND);
        }
        // A null type becomes 0, meaning any authenticator; GESTURE asks for UV_PATTERN.
        boolean supported = hasAuthenticator(authenticators, fidoType == null ? 0 : toUserVerification(fidoType));
        return new FIDOReInfo().setStatus(supported ? FidoStatus.SUCCESS : FidoStatus.NO_MATCH);
    }

    public void checkSupportAsync(final Activity context, final FidoType fidoType, final FidoCallback<FIDOReInfo> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFidoProcess(checkSupport(context, fidoType));
            }
        }).start();
    }

    /**
     * Matches the server's device support answer (a UAF message whose policy lists the accepted
     * authenticators) against the device's authenticators, per method. Methods of the server
     * alone (cloud face, real name) have no authenticator here and stay FAILED.
     */
    public FIDOReInfo checkNetSupport(Activity context, FidoIn fidoIn) {
        if (!initialized) {
            return new FIDOReInfo().setStatus(FidoStatus.NOT_INITFIDO);
        }
        // The dedicated answer field wins over uafRequest when both are set.
        String serverResp = fidoIn.checkDeviceAbilityServerResp != null ? fidoIn.checkDeviceAbilityServerResp : fidoIn.uafRequest;
        if (TextUtils.isEmpty(serverResp)) {
            return new FIDOReInfo().setReInfo(FidoStatus.FAILED, "no device support answer");
        }
        JSONObject policy;
        try {
            // Only the first array element is read; if it is not an object, the ClassCastException
            // gives PROTOCOL_ERROR. A message without "policy" leaves policy null, so every method
            // ends FAILED while the overall status stays SUCCESS.
            Object message = new JSONArray(serverResp).get(0);
            policy = ((JSONObject) message).optJSONObject("policy");
        } catch (JSONException | ClassCastException e) {
            return new FIDOReInfo().setReInfo(FidoStatus.PROTOCOL_ERROR, "device support answer is no UAF message");
        }
        JSONArray authenticators = discover(context);
        if (authenticators == null) {
            return new FIDOReInfo().setStatus(FidoStatus.APP_NOT_FOUND);
        }
        // Overall SUCCESS means matching ran; the answers are in the per-method fields.
        FIDOReInfo fidoReInfo = new FIDOReInfo().setStatus(FidoStatus.SUCCESS);
        // The default list names exactly the eight codes that have a status field.
        String[] authTypes = fidoIn.authType != null ? fidoIn.authType
                : new String[]{"00", "01", "02", "03", "10", "11", "12", "13"};
        for (String authType : authTypes) {
            int userVerification = toUserVerification(authType);
            // Example: policy accepted [[{"userVerification":2}]] and a discovered authenticator
            // with 0x02 give "00" SUCCESS, while "02" (0x10) gets FAILED from the policy.
            FidoStatus status = userVerification != 0 && policyAccepts(policy, userVerification)
                    && hasAuthenticator(authenticators, userVerification) ? FidoStatus.SUCCESS : FidoStatus.FAILED;
            // A code outside the eight is evaluated but stored nowhere.
            switch (authType) {
                case "00":
                    fidoReInfo.fpStatus = status;
                    break;
                case "01":
                    fidoReInfo.irisStatus = status;
                    break;
                case "02":
                    fidoReInfo.fidoFaceStatus = status;
                    break;
                case "03":
                    fidoReInfo.fidoGestureStatus = status;
                    break;
                case "10":
                    fidoReInfo.faceStatus = status;
                    break;
                case "11":
                    fidoReInfo.voiceStatus = status;
                    break;
                case "12":
                    fidoReInfo.realNameStatus = status;
                    break;
                case "13":
                    fidoReInfo.realNameFaceStatus = status;
                    break;
                default:
                    break;
            }
        }
        return fidoReInfo;
    }

    public void checkNetSupportAsync(final Activity context, final FidoIn fidoIn, final FidoCallback<FIDOReInfo> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFidoProcess(checkNetSupport(context, fidoIn));
            }
        }).start();
    }

    /**
     * The device and its authenticators, as the server gets them in "devices". A new object each
     * call, built from fixed values only, so its digest (the device ID) stays the same.
     */
    public FIDOReInfo getDeviceInfo(Activity context) {
        if (!initialized) {
            return new FIDOReInfo().setStatus(FidoStatus.NOT_INITFIDO);
        }
        JSONArray authenticators = discover(context);
        if (authenticators == null) {
            return new FIDOReInfo().setStatus(FidoStatus.APP_NOT_FOUND);
        }
        JSONObject deviceInfo = new JSONObject();
        try {
            JSONArray aaids = new JSONArray();
            for (int i = 0; i < authenticators.length(); i++) {
                // getJSONObject or getString throws for an entry that is not an object or lacks
                // "aaid", which is answered as PROTOCOL_ERROR.
                aaids.put(authenticators.getJSONObject(i).getString("aaid"));
            }
            deviceInfo.put("osType", "android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("deviceBrand", Build.BRAND)
                    .put("deviceModel", Build.MODEL)
                    .put("androidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("aaids", aaids);
        } catch (JSONException e) {
            return new FIDOReInfo().setReInfo(FidoStatus.PROTOCOL_ERROR, e.getMessage());
        }
        FIDOReInfo fidoReInfo = new FIDOReInfo().setStatus(FidoStatus.SUCCESS);
        fidoReInfo.deviceInfo = deviceInfo;
        return fidoReInfo;
    }

    /**
     * The device info carrying the device ID the server knows the device by.
     */
    public FIDOReInfo getDeviceInfo(Activity context, String deviceId) {
        FIDOReInfo fidoReInfo = getDeviceInfo(context);
        // deviceID is added only to a successful result and only for a non-empty id; otherwise the
        // result passes through unchanged.
        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS && !TextUtils.isEmpty(deviceId)) {
            try {
                fidoReInfo.deviceInfo.put("deviceID", deviceId);
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
        return fidoReInfo;
    }

    /**
     * Whether a fingerprint is enrolled on the device.
     */
    public FIDOReInfo isHaveFinger(Activity context) {
        boolean enrolled = false;
        // FingerprintManager exists only from API 23, so older devices always get NO_MATCH; the
        // UAF client is not asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            enrolled = manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
        return new FIDOReInfo().setStatus(enrolled ? FidoStatus.SUCCESS : FidoStatus.NO_MATCH);
    }

    public FIDOReInfo getSystemDeviceID(Activity context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID gives FAILED with a null systemDeviceId.
        FIDOReInfo fidoReInfo = new FIDOReInfo().setStatus(androidId == null ? FidoStatus.FAILED : FidoStatus.SUCCESS);
        fidoReInfo.systemDeviceId = androidId;
        return fidoReInfo;
    }
}
