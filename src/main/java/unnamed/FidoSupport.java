package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;
import com.ixdario.appsdk.GestureManager;
import com.ixdario.appsdk.GesturePasswordActivity;
import com.ixdario.appsdk.commlib.api.FidoStatus;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.Observable;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * The app's way into the FIDO SDK (FidoAppDirectSDK). Methods go by their authType code: "00"
 * fingerprint, "02" face, "03" gesture, "11" voice. The user is known to the FIDO server by
 * userId, this app by its package name. The observables run the blocking SDK calls when
 * subscribed; the app's transformers subscribe on the io scheduler.
 */
final class FidoSupport {

    /** transaction type of sign-in */
    private static final String TRANS_TYPE = "00";

    /** registration without the privacy option */
    private static final String OP_TYPE = "00";

    /** GestureManager's request code, which BaseActivity hands back to it */
    private static final int REQUEST_GESTURE = 256;

    /**
     * All false until init runs; each keeps what init found and is not refreshed.
     */
    private static boolean supported;
    private static boolean fingerprintSupported;
    private static boolean gestureSupported;
    private static boolean faceSupported;
    private static boolean voiceSupported;

    private FidoSupport() {
    }

    /**
     * Starts the SDK and reads which methods the device has.
     */
    static void init(Activity activity) {
        FidoAppDirectSDK sdk = FidoAppDirectSDK.getInstance();
        GestureManager.getInstance().setTargetActivityClazzAndReqCode(GesturePasswordActivity.class, REQUEST_GESTURE);
        // When init fails, && skips the checkSupport calls and every method reads as unsupported.
        supported = sdk.init(activity, null, null, null, null, null).getStatus() == FidoStatus.SUCCESS;
        fingerprintSupported = supported && sdk.checkSupport(activity, "00").getStatus() == FidoStatus.SUCCESS;
        gestureSupported = supported && sdk.checkSupport(activity, "03").getStatus() == FidoStatus.SUCCESS;
        faceSupported = supported && sdk.checkSupport(activity, "02").getStatus() == FidoStatus.SUCCESS;
        voiceSupported = supported && sdk.checkSupport(activity, "11").getStatus() == FidoStatus.SUCCESS;
    }

    static boolean isSupported() {
        return supported;
    }

    static boolean isFingerprintSupported() {
        return fingerprintSupported;
    }

    static boolean isGestureSupported() {
        return gestureSupported;
    }

    static boolean isFaceSupported() {
        return faceSupported;
    }

    static boolean isVoiceSupported() {
        return voiceSupported;
    }

    private static String newTransNo() {
        // 32 hex characters, new for every SDK request.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static <T> Msg<T> message(String code, String text, T data) {
        Msg<T> msg = new Msg<>();
        msg.setCode(code);
        msg.setMsg(text);
        msg.setData(data);
        return msg;
    }

    /**
     * SUCCESS gives code "0"; anything else an error message naming the status.
     */
    private static Msg<FIDOReInfo> result(FIDOReInfo info) {
        if (info.getStatus() == FidoStatus.SUCCESS) {
            return message(Msg.SUCCESS_0, null, info);
        }
        // Failures carry code "-1" and the SDK's description, or the status name when the
        // description is empty.
        String text = TextUtils.isEmpty(info.getDescription()) ? "FIDO操作未完成：" + info.getStatus() : info.getDescription();
        return message("-1", text, info);
    }

    /**
     * Keeps the stored FIDO login of the method in step with the server.
     */
    private static void saveLogin(String authType, String userId) {
        // Any other authType stores nothing.
        switch (authType) {
            case "00":
                LoginPrefs.saveFidoFp(userId);
                break;
            case "03":
                LoginPrefs.saveFidoGesture(userId);
                break;
            case "02":
                LoginPrefs.saveFidoFace(userId);
                break;
            case "11":
                LoginPrefs.saveFidoVoice(userId);
                break;
            default:
                break;
        }
    }

    /**
     * Whether the user has the method registered on the FIDO server.
     */
    static Observable<Msg<Boolean>> query(final Activity activity, final String userId, final String authType) {
        // fromCallable runs the SDK call on each subscription, not when the observable is built.
        return Observable.fromCallable(new Callable<Msg<Boolean>>() {
            @Override
            public Msg<Boolean> call() {
                FIDOReInfo info = FidoAppDirectSDK.getInstance().checkUserStatus(activity, userId,
                        activity.getPackageName(), newTransNo(), TRANS_TYPE, authType);
                // No server response gives code "-1" with data false, so the data alone can't tell
                // "not registered" from "unreachable".
                if (!info.isNetStatus()) {
                    return message("-1", "FIDO服务器无响应", false);
                }
                // data is true when the method is registered for the user.
                return message(Msg.SUCCESS_0, null, info.isUserOpeningStatus());
            }
        });
    }

    /**
     * Registers the method for the user: server request, user verification on the device, server
     * confirmation.
     */
    static Observable<Msg<FIDOReInfo>> enable(final Activity activity, final String userId, final String authType) {
        return Observable.fromCallable(new Callable<Msg<FIDOReInfo>>() {
            @Override
            public Msg<FIDOReInfo> call() {
                FIDOReInfo info = FidoAppDirectSDK.getInstance().register(activity, activity.getPackageName(),
                        newTransNo(), userId, TRANS_TYPE, authType, OP_TYPE);
                // Stored only on SUCCESS, so the stored login never names a failed registration.
                if (info.getStatus() == FidoStatus.SUCCESS) {
                    saveLogin(authType, userId);
                }
                return result(info);
            }
        });
    }

    static Observable<Msg<FIDOReInfo>> disable(final Activity activity, final String userId, final String authType) {
        return Observable.fromCallable(new Callable<Msg<FIDOReInfo>>() {
            @Override
            public Msg<FIDOReInfo> call() {
                FIDOReInfo info = FidoAppDirectSDK.getInstance().deregister(activity, userId,
                        activity.getPackageName(), newTransNo(), TRANS_TYPE, authType);
                if (info.getStatus() == FidoStatus.SUCCESS) {
                    // An empty user id clears the stored login of the method.
                    saveLogin(authType, "");
                }
                return result(info);
            }
        });
    }

    /**
     * Signs the user in with the method; on SUCCESS the data's mfacResponse is the server's login
     * answer (a Msg of LoginUser as JSON).
     */
    static Observable<Msg<FIDOReInfo>> authenticate(final Activity activity, final String userId, final String authType) {
        return Observable.fromCallable(new Callable<Msg<FIDOReInfo>>() {
            @Override
            public Msg<FIDOReInfo> call() {
                // A one-element array holds the single method; unlike enable, nothing is stored on
                // success.
                return result(FidoAppDirectSDK.getInstance().authentication(activity, userId,
                        activity.getPackageName(), newTransNo(), TRANS_TYPE, new JSONArray().put(authType), null));
            }
        });
    }
}
