package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppDirectSDK;
import com.ixdario.appsdk.GesturePasswordActivity;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.ixdario.appsdk.utils.SignUtil;
import com.ixdario.sdk.helper.normal.FidoCallHelper;
import com.ixdario.sdk.helper.normal.FidoExpandCallHelper;
import com.ixdario.sdk.helper.normal.FidoQueryCheckCallHelper;
import com.ixdario.voiceplugin.VoiceCollect;
import com.noknok.android.uaf.framework.service.VoiceSampleActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;

import standin.StandInServer;

/**
 * Jobs 51-56: FIDO biometrics on the SDK's own login and profile screens and through its public calls, against the
 * stand-in FIDO server and UAF client.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoJobsTest {

    /**
     * Set by logIn; it is the value the fido_* preferences hold once a method is on, and the user
     * every SDK and helper call names.
     */
    private String userId;

    /** A host app without its own screens; zhangsan logs in with his password first. */
    @Before
    public void logIn() throws Exception {
        // The returned URL is used as a prefix, and the FIDO path is appended straight onto it.
        String url = Screens.onStandIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("fido_server", url + "uap-proxy/uaf/v1").commit();
        UiConf.setLoginIntent(null);
        UiConf.setProfileIntent(null);
        Activity login = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((TextView) login.findViewById(R.id.tacsdk_login_username)).setText("zhangsan");
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), "Abc12345");
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        // The screen finishes only once the password login is done, so the stored user can be read
        // next.
        Screens.await(login::isFinishing);
        userId = LoginPrefs.getNaturalUser().getExtInfo().getUserId();
    }

    /** Profile → FIDO: the settings screen; its status query goes on in the background. */
    private FidoSettingsFragment settings() throws Exception {
        // A new profile activity opens on every call, so each call gives a fresh fragment that
        // queries the server again; job52 relies on this.
        FragmentActivity profile = (FragmentActivity) Screens.open(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()));
        profile.findViewById(R.id.tacsdk_fido).performClick();
        // Lets the click's queued work run so the fragment is added before the manager is
        // searched.
        Screens.idle(Duration.ZERO);
        // The first FidoSettingsFragment found is returned; if none is attached the test fails
        // with an AssertionError.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FidoSettingsFragment) {
                return (FidoSettingsFragment) fragment;
            }
        }
        throw new AssertionError("no FIDO settings");
    }

    /** Taps the item, a second (of the wall clock) after any tap before: the screen drops quicker ones. */
    private void click(View item) {
        try {
            // A real sleep, one millisecond over a second, so the tap never lands exactly on the
            // limit; each click costs the test over a second of wall time.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        item.performClick();
    }

    /** Turns a method on or off and waits for its item to show it. */
    private void toggle(InfoItemView item) throws Exception {
        // The old state is kept so the wait ends on a change in either direction, whether the
        // method was on or off.
        boolean was = item.arrowView.isChecked();
        click(item);
        Screens.await(() -> item.arrowView.isChecked() != was);
    }

    private Activity loginScreen() throws Exception {
        // Logging out first means that when the login screen finishes, it is the FIDO method that
        // logged the user back in.
        LoginManager.getInstance().logout();
        return Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    private static String className(Intent intent) {
        // An intent without a component yields null, which the class-name checks treat as no
        // match.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Answers the gesture screen that the SDK starts from the requester: draws the dots (1-9), or backs out on null. */
    private void gesture(Activity requester, String dots) throws Exception {
        // A one-element array lets the lambda store what it polled, since a lambda captures only
        // effectively final locals.
        IntentForResult[] asked = new IntentForResult[1];
        // Each poll takes the next entry off the shadow's queue, so activities started for result
        // that are not the gesture screen are used up and passed over.
        Screens.await(() -> (asked[0] = shadowOf(requester).getNextStartedActivityForResult()) != null
                && GesturePasswordActivity.class.getName().equals(className(asked[0].intent)));
        IntentForResult started = asked[0];
        // The result below is sent back with this same started intent, as if the system were
        // returning it.
        assertEquals(256, started.requestCode);
        Activity screen = Robolectric.buildActivity(GesturePasswordActivity.class, started.intent).setup().get();
        if (dots == null) {
            screen.onBackPressed();
        } else {
            // The pattern view is taken to be the last child of the screen's root layout.
            ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            View pattern = layout.getChildAt(layout.getChildCount() - 1);
            // Dots 1-9 run row by row over a 3x3 grid of square cells, each a third of the shorter
            // side. For "14789": '1' is (0.5, 0.5) cells, '4' (0.5, 1.5), '7' (0.5, 2.5), '8'
            // (1.5, 2.5), '9' (2.5, 2.5), an L shape.
            float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
            long time = SystemClock.uptimeMillis();
            for (int i = 0; i < dots.length(); i++) {
                int dot = dots.charAt(i) - '1';
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, action, cell * (dot % 3 + 0.5f), cell * (dot / 3 + 0.5f), 0));
            }
            // The up event ends the stroke that began with the first dot's down event.
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // The gesture screen's result code and data go back to the requester, whether it drew the
        // pattern or was backed out of.
        shadowOf(requester).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Answers the voice authenticator: reads the digits aloud into the microphone, or backs out of the recorder. */
    private void speak(Activity requester, boolean record) throws Exception {
        Intent[] asked = new Intent[1];
        // The voice screen is started without a result, so the plain started-activity queue is
        // polled.
        Screens.await(() -> (asked[0] = shadowOf(requester).getNextStartedActivity()) != null
                && VoiceSampleActivity.class.getName().equals(className(asked[0])));
        Activity sample = Robolectric.buildActivity(VoiceSampleActivity.class, asked[0]).setup().get();
        IntentForResult collect;
        // Empties the sample screen's queue of activities started for result until the recorder
        // appears. Unlike the other lookups it does not wait, so the recorder must already have
        // been started during setup.
        do {
            collect = shadowOf(sample).getNextStartedActivityForResult();
        } while (!VoiceCollect.class.getName().equals(className(collect.intent)));
        // The permission is granted before the recorder is built so it can open the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read fills the whole request with a sine wave: byte(sin(i/4) * 100), within
        // -100..100, repeating about every 25 bytes (2π × 4 ≈ 25.1).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (Math.sin(i / 4.0) * 100);
                }
                return sizeInBytes;
            }
        });
        Activity recorder = Robolectric.buildActivity(VoiceCollect.class, collect.intent).setup().get();
        if (record) {
            View button = recorder.findViewById(R.id.btncollect);
            long time = SystemClock.uptimeMillis();
            // The button is pressed, held for 300 ms of real time, then released, and both events
            // carry the same time stamp.
            button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
            Thread.sleep(300);
            button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            recorder.onBackPressed();
        }
        // The recorder's outcome goes back to the sample screen, which then completes the voice
        // step for the requester.
        shadowOf(sample).receiveResult(collect.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    @Test
    public void job51_opensLoggedInWithTheFingerprintTurnedOn() throws Exception {
        // With the fingerprint on, the login screen logs in and finishes with no tap at all.
        toggle(settings().fingerprintItem);
        Activity login = loginScreen();
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    @Test
    public void job51_logsInWithTheFaceButNotAVoiceprintNeverTurnedOn() throws Exception {
        toggle(settings().faceItem);
        Activity login = loginScreen();
        // Voice was never turned on, so its button only gives a toast saying the voiceprint login
        // is off, and the screen stays open.
        login.findViewById(R.id.tacsdk_fido_voice_login).performClick();
        assertEquals("未开启声纹登录", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tacsdk_fido_face_login).performClick();
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    @Test
    public void job52_showsWhichMethodsTheServerHasOn() throws Exception {
        toggle(settings().faceItem);
        // The fingerprint is marked on locally only; the server has just the face.
        LoginPrefs.saveFidoFp(userId);
        FidoSettingsFragment fragment = settings();
        // The status query runs in the background, so this waits until it has checked the face
        // item and cleared the fingerprint mark the server does not confirm.
        Screens.await(() -> fragment.faceItem.arrowView.isChecked() && LoginPrefs.getString("fido_fp", "").isEmpty());
        assertFalse(fragment.fingerprintItem.arrowView.isChecked() || fragment.gestureItem.arrowView.isChecked()
                || fragment.voiceItem.arrowView.isChecked());
        assertEquals(userId, LoginPrefs.getString("fido_face", ""));
    }

    @Test
    public void job53_turnsAMethodOnAndOff() throws Exception {
        FidoSettingsFragment fragment = settings();
        toggle(fragment.fingerprintItem);
        assertEquals(userId, LoginPrefs.getString("fido_fp", ""));
        toggle(fragment.fingerprintItem);
        assertEquals("", LoginPrefs.getString("fido_fp", ""));
        // the FIDO server is away: the method stays off
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("fido_server", "http://127.0.0.1:9/uaf/v1").commit();
        // Opened after the server setting changes, so the new screen talks to the unreachable
        // address.
        InfoItemView face = settings().faceItem;
        click(face);
        // Turning the face on fails with a toast ending in FAILED, and the item stays off.
        Screens.await(() -> "FIDO操作未完成：FAILED".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(face.arrowView.isChecked());
    }

    @Test
    public void job54_drawsTheGestureToTurnItOnAndToLogIn() throws Exception {
        FidoSettingsFragment fragment = settings();
        click(fragment.gestureItem);
        // Backing out of the gesture screen gives a toast ending in CANCELED and leaves the item
        // off.
        gesture(fragment.getActivity(), null);
        Screens.await(() -> "FIDO操作未完成：CANCELED".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fragment.gestureItem.arrowView.isChecked());
        click(fragment.gestureItem);
        // The same pattern that turns the gesture on is drawn again below to log in.
        gesture(fragment.getActivity(), "14789");
        Screens.await(() -> fragment.gestureItem.arrowView.isChecked());
        Activity login = loginScreen();
        // With only the gesture on, the login screen starts the gesture screen with no tap.
        gesture(login, "14789");
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    @Test
    public void job55_recordsAVoiceprintToTurnItOnAndToLogIn() throws Exception {
        FidoSettingsFragment fragment = settings();
        click(fragment.voiceItem);
        // Backing out of the recorder cancels the registration, as with the gesture.
        speak(fragment.getActivity(), false);
        Screens.await(() -> "FIDO操作未完成：CANCELED".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fragment.voiceItem.arrowView.isChecked());
        click(fragment.voiceItem);
        speak(fragment.getActivity(), true);
        Screens.await(() -> fragment.voiceItem.arrowView.isChecked());
        Activity login = loginScreen();
        // The voice login button starts the voice screen, which is answered by recording.
        login.findViewById(R.id.tacsdk_fido_voice_login).performClick();
        speak(login, true);
        Screens.await(login::isFinishing);
        assertTrue(TacSdk.isLogin());
    }

    /** A host app's own activity, the FIDO SDK started on it with the server the "config" setting names. */
    private Activity host(String fidoServer) {
        // Same preference that logIn sets; the FIDO path is appended to the given base URL.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("fido_server", fidoServer + "uap-proxy/uaf/v1").commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // init gets only the activity, with null for every other argument, and must still report
        // SUCCESS.
        assertEquals(FidoStatus.SUCCESS, FidoAppDirectSDK.getInstance().init(host, null, null, null, null, null).getStatus());
        return host;
    }

    /** Replies the stand-in's FIDO server would give, swapped once per path end for another (the request still reaches it). */
    private final Map<String, String> swap = new ConcurrentHashMap<>();

    private String proxy() throws IOException {
        String target = StandInServer.url();
        // Port 0 lets the system pick a free loopback port, which the returned URL reads back.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            HttpURLConnection forward = (HttpURLConnection) new URL(target + path.substring(1)).openConnection();
            // With output enabled HttpURLConnection sends a POST; each request is forwarded as
            // JSON with its body as is.
            forward.setDoOutput(true);
            forward.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            forward.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] reply = forward.getInputStream().readAllBytes();
            // For "/uap-proxy/uaf/v1/reg/send" the inner lastIndexOf finds the slash before
            // "send", the outer finds the one before "reg", and the key is "reg/send".
            String swapped = swap.remove(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1));
            reply = swapped == null ? reply : swapped.getBytes(StandardCharsets.UTF_8);
            // Always 200 with the reply's exact length, even for a swapped reply that is not JSON.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        return "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
    }

    /** The helpers' message dialog, once it shows (not their progress dialog). */
    private static Dialog confirmDialog() throws InterruptedException {
        // Only a showing dialog with an OK button matches; that tells the message dialog from the
        // progress dialog the helpers show first.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The helpers' own settings: their FIDO server, zhangsan, the host's app ID and a transaction number. */
    private void configureHelpers(Activity host, String fidoServer) {
        // The helpers read "fido_config" rather than "config", so their server is set separately;
        // each call to this method stores a new transaction number.
        host.getSharedPreferences("fido_config", Context.MODE_PRIVATE).edit().putString("url", fidoServer + "uap-proxy/uaf/v1")
                .putString("username", userId).putString("appid", host.getPackageName()).putString("transno", transNo()).commit();
    }

    private static String transNo() {
        // A random UUID without dashes, 32 hex characters, so no two calls share a transaction
        // number.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Test
    public void job56_directSdkCalls() throws Exception {
        Activity host = host(StandInServer.url());
        FidoAppDirectSDK sdk = FidoAppDirectSDK.getInstance();
        String app = host.getPackageName();
        assertEquals(FidoStatus.SUCCESS, sdk.checkSupport(host, "11").getStatus());
        FIDOReInfo support = sdk.checkNetSupport(host, transNo(), app, "00", new String[]{"00", "10"});
        assertEquals(FidoStatus.SUCCESS, support.getFpStatus());
        assertEquals(FidoStatus.FAILED, support.getFaceStatus());
        // The device ID is the MD5 digest of the device info's string form.
        assertEquals(SignUtil.getMD5Digest(sdk.getDeviceInfo(host).toString()), sdk.getDeviceID(host));
        // a method never turned on is refused
        assertEquals(FidoStatus.FAILED, sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), null).getStatus());
        assertEquals(FidoStatus.SUCCESS, sdk.register(host, app, transNo(), userId, "01", "00", "00").getStatus());
        // Two methods are registered here, "00" and "02"; deregisterAll below removes both.
        assertEquals(FidoStatus.SUCCESS, sdk.register(host, app, transNo(), userId, "01", "02", "00").getStatus());
        assertTrue(sdk.checkUserStatus(host, userId, app, transNo(), "01", "00").isUserOpeningStatus());
        // The transaction text goes to authentication Base64-encoded, and its success reply
        // carries code "0".
        String text = Base64.encodeToString("转账 100 元".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        FIDOReInfo auth = sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), text);
        assertEquals(FidoStatus.SUCCESS, auth.getStatus());
        assertTrue(auth.getMfacResponse().contains("\"code\":\"0\""));
        assertEquals(FidoStatus.SUCCESS, sdk.identify(host, app, transNo(), userId, "12", "张三", StandInServer.Seed.NATURAL_ID).getStatus());
        // The same ID number with a name other than the card's is refused as a protocol error.
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.identify(host, app, transNo(), userId, "12", "王六", StandInServer.Seed.NATURAL_ID).getStatus());
        assertEquals(FidoStatus.SUCCESS, sdk.deregister(host, userId, app, transNo(), "01", "00").getStatus());
        assertFalse(sdk.checkUserStatus(host, userId, app, transNo(), "01", "00").isUserOpeningStatus());
        assertEquals(FidoStatus.SUCCESS, sdk.deregisterAll(host, userId, app, transNo(), new JSONArray().put("00").put("02")).getStatus());
        assertFalse(sdk.checkUserStatus(host, userId, app, transNo(), "01", "02").isUserOpeningStatus());
        // with no key left the client's own answer stands, and nothing goes to the server
        assertEquals(FidoStatus.NO_MATCH, sdk.identify(host, app, transNo(), userId, "12", "张三", StandInServer.Seed.NATURAL_ID).getStatus());
    }

    @Test
    public void job56_helperCallsShowTheirResults() throws Exception {
        Activity host = host(StandInServer.url());
        configureHelpers(host, StandInServer.url());
        FidoCallHelper.checkLocalSupportType(host, FidoType.FINGER);
        // Each helper reports through a toast, so each step waits for the toast's text.
        Screens.await(() -> "支持".equals(ShadowToast.getTextOfLatestToast()));
        FidoCallHelper.register(host, "01", "00", false);
        Screens.await(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        FidoQueryCheckCallHelper.checkStatus(host, "01", null, true);
        // The dialog lists each method as 1 or 0; only the fingerprint was registered.
        assertEquals("指纹=1 虹膜=0 人脸=0 声纹=0", ((TextView) confirmDialog().findViewById(R.id.message)).getText().toString());
        FidoCallHelper.authenticator(host, "01", "00", "100");
        Screens.await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        FidoCallHelper.deregister(host, "01", "00", false);
        Screens.await(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the fingerprint is closed, the same authentication gives the failure toast.
        FidoCallHelper.authenticator(host, "01", "00", null);
        Screens.await(() -> "认证失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The trusted facets list trusts the facet ID the UAF client gives the app; real-name by FIDO takes only the card's own name. */
    @Test
    public void job56_expandCallsShowTheFacetsAndCheckTheCardName() throws Exception {
        Activity host = host(StandInServer.url());
        configureHelpers(host, StandInServer.url());
        FidoExpandCallHelper.getFacetsList(host, StandInServer.url() + "uap-proxy/uaf/v1/facets");
        JSONObject facets = new JSONObject(((TextView) confirmDialog().findViewById(R.id.message)).getText().toString());
        // The expected ID is built from the SHA-1 of the package name, Base64 without wrapping or
        // padding, behind the "android:apk-key-hash:" prefix.
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(host.getPackageName().getBytes(StandardCharsets.UTF_8));
        assertEquals("android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING),
                facets.getJSONArray("trustedFacets").getJSONObject(0).getJSONArray("ids").getString(0));
        // Registering first gives the real-name calls a key to use.
        FidoCallHelper.register(host, "01", "00", false);
        Screens.await(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        FidoExpandCallHelper.realName(host, "00", "张三", StandInServer.Seed.NATURAL_ID);
        Screens.await(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same ID number with another name gives the failure toast.
        FidoExpandCallHelper.realName(host, "00", "王六", StandInServer.Seed.NATURAL_ID);
        Screens.await(() -> "实名认证失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 1410 on registering: register again; 1409 on authenticating: add the UVI the server names; 3028: wait for the user; an unreadable reply or none fails. */
    @Test
    public void statusCodesOfTheFidoServer() throws Exception {
        // Every call below goes through the proxy, so any entry put in swap changes the next reply
        // on that path.
        String proxy = proxy();
        Activity host = host(proxy);
        FidoAppDirectSDK sdk = FidoAppDirectSDK.getInstance();
        String app = host.getPackageName();
        swap.put("reg/send", "{\"statusCode\":1410,\"description\":\"请重新注册\"}");
        // On 1410 the SDK registers again, and the second, real reply succeeds.
        assertEquals(FidoStatus.SUCCESS, sdk.register(host, app, transNo(), userId, "01", "00", "00").getStatus());
        // An empty map shows the swapped reply was used up by the first attempt.
        assertTrue(swap.isEmpty());
        swap.put("auth/send", "{\"statusCode\":1409,\"additionuvi\":\"uvi-7\"}");
        FIDOReInfo auth = sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), null);
        // On 1409 the status is ADDUVI and the response holds the UVI the server named, which
        // addUvi then takes.
        assertEquals(FidoStatus.ADDUVI, auth.getStatus());
        assertEquals("uvi-7", auth.getMfacResponse());
        assertEquals(FidoStatus.SUCCESS, sdk.addUvi(transNo(), auth.getMfacResponse()).getStatus());
        swap.put("auth/send", "{\"statusCode\":3028,\"exts\":\"face\"}");
        auth = sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), null);
        // On 3028 the status is WAIT_USER_ACTION and the response holds the exts value.
        assertEquals(FidoStatus.WAIT_USER_ACTION, auth.getStatus());
        assertEquals("face", auth.getMfacResponse());
        // a second reply that can't be read, or refuses without a description, is a failure and no success
        swap.put("auth/send", "Bad Gateway");
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), null).getStatus());
        // A status code given as a string, with no description, is still a protocol error.
        swap.put("auth/send", "{\"statusCode\":\"1200\"}");
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.authentication(host, userId, app, transNo(), "01", new JSONArray().put("00"), null).getStatus());
        swap.put("idauth/send", "{\"statusCode\":1401}");
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.identify(host, app, transNo(), userId, "12", "张三", StandInServer.Seed.NATURAL_ID).getStatus());
        swap.put("reg/send", "Bad Gateway");
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.register(host, app, transNo(), userId, "01", "02", "00").getStatus());
        // the helpers (their own device ID, so their own registration): 1409 asks whether to add the UVI, and adds it on OK
        configureHelpers(host, proxy);
        FidoCallHelper.register(host, "01", "00", false);
        Screens.await(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        swap.put("auth/send", "{\"statusCode\":1409,\"additionuvi\":\"uvi-8\"}");
        FidoCallHelper.authenticator(host, "01", "00", null);
        // Pressing OK on the 1409 dialog adds the UVI, and the toast reports it.
        confirmDialog().findViewById(R.id.ok).performClick();
        Screens.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // no server at all
        Activity offline = host("http://127.0.0.1:9/");
        assertEquals(FidoStatus.PROTOCOL_ERROR, sdk.deregister(offline, userId, app, transNo(), "01", "00").getStatus());
    }
}
