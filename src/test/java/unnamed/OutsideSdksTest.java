/*
 * Drives each third-party integration through the app's own screens and wrappers: the QR scanner,
 * face liveness capture, the NFC ID-card reader, the WeChat auth callback, the Alipay
 * authorization step and the Hoofoo key client. Screens opens activities and feeds them QR images
 * or camera frames, and Robolectric shadows supply NFC hardware and result codes. Each test then
 * checks the result intent, the status text or the emitted value that the app produces.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.eldero.gov.android.activity.wxapi.WXEntryActivity;
import com.hoofoo.android.client.exception.ClientException;
import com.sensetime.senseid.sdk.liveness.silent.common.app.CameraActivity;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.ui.IDCardNFCReaderActivity;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;
import gov.valbenix.iam.third.zxing.CaptureActivity;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The glue to the outside SDKs, each run through the app's own classes against the SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutsideSdksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The scanner decodes the QR code in a camera preview frame and returns its text. */
    @Test
    public void scannerReturnsTheQrCodeInThePreview() throws Exception {
        CaptureActivity scanner = (CaptureActivity) Screens.open(new Intent(app, CaptureActivity.class));
        Screens.showQrCode(scanner, "https://portal.example/qr?id=42");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text is read back through the scanner's own getScanResult, so the extra key
        // used in the result intent stays private to CaptureActivity.
        assertEquals("https://portal.example/qr?id=42", CaptureActivity.getScanResult(shadowOf(scanner).getResultIntent()));
    }

    /** Backing out of the face capture cancels it; a camera frame is returned upright as the captured face. */
    @Test
    public void faceCaptureReturnsTheFrameOrCancels() throws Exception {
        Intent intent = new Intent(app, SilentLivenessActivity.class);
        // With no preview frames set there is nothing to capture, so backing out is the only way
        // to leave, and it must finish with RESULT_CANCELED.
        CameraActivity.setPreviewFrames();
        Activity backed = Screens.open(intent);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());

        // A solid red 48x64 portrait frame: an unchanged width and height show that it was not
        // rotated, and the loose thresholds on the centre pixel (24, 32) allow for JPEG artifacts.
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        CameraActivity.setPreviewFrames(frame);
        Activity captured = Screens.open(intent);
        // The frames are static, so they are cleared right after opening and later runs do not see
        // the red frame.
        CameraActivity.setPreviewFrames();
        assertEquals(Activity.RESULT_OK, shadowOf(captured).getResultCode());
        byte[] jpeg = SilentLivenessActivity.getFaceImage(shadowOf(captured).getResultIntent());
        Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(48, face.getWidth());
        assertEquals(64, face.getHeight());
        int centre = face.getPixel(24, 32);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
    }

    /**
     * Without NFC the reader answers RESULT_FIRST_USER; with it, a tag carrying no card shows 失败 and keeps the screen
     * open, and the card's answer to the challenge returns as dn_base64.
     */
    @Test
    public void idCardReaderAnswersTheChallengeFromTheCardOnTheTag() throws Exception {
        byte[] challenge = {9, 8, 7, 6, 5, 4, 3, 2};
        // With NFC hardware reported absent, the reader must give up at once with
        // RESULT_FIRST_USER instead of waiting for a tag.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Activity noNfc = Screens.open(IDCardNFCReaderActivity.createIntent(app, challenge));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(noNfc).getResultCode());

        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the adapter shadow and the package manager feature are switched on, so the reader
        // sees NFC present whichever of the two it consults.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity reader = Screens.open(IDCardNFCReaderActivity.createIntent(app, challenge));
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(reader));
        // The default mock tag carries no card, so the reader shows the failure status and stays
        // open for another tap.
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        assertEquals("失败", ((TextView) reader.findViewById(R.id.tacsdk_idcard_nfc_status)).getText().toString());
        assertFalse(reader.isFinishing());

        byte[] card = {0x11, 0x22, 0x33, 0x44};
        // The tag's id is the four card bytes, and it has no technologies and no extras.
        nfc.dispatchTagDiscovered(Tag.createMockTag(card, new int[0], new Bundle[0], 0L));
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        byte[] dn = Base64.decode(IDCardNFCReaderActivity.getDnBase64(shadowOf(reader).getResultIntent()), Base64.NO_WRAP);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(app.getPackageName().getBytes(StandardCharsets.UTF_8));
        sha.update(card);
        byte[] answer = sha.digest(challenge);
        // The expected dn is one length byte, then the card bytes, then SHA-256 over the UTF-8
        // package name, the card and the challenge: 1 + 4 + 32 = 37 bytes, starting with 0x04.
        byte[] expected = new byte[1 + card.length + answer.length];
        expected[0] = (byte) card.length;
        System.arraycopy(card, 0, expected, 1, card.length);
        System.arraycopy(answer, 0, expected, 1 + card.length, answer.length);
        assertArrayEquals(expected, dn);
    }

    /** WeChat's answer to the auth request reaches EventBus subscribers; an intent not from WeChat posts nothing. */
    @Test
    public void wechatAuthAnswerReachesEventBus() throws Exception {
        // Subscribing before any screen opens means every SendAuth.Resp posted during the test is
        // recorded by the TestObserver.
        TestObserver<SendAuth.Resp> answers = EventBus.observe(SendAuth.Resp.class).test();
        // An intent with no WeChat payload must make WXEntryActivity finish without posting
        // anything.
        Activity notFromWechat = Screens.open(new Intent(app, WXEntryActivity.class));
        assertTrue(notFromWechat.isFinishing());
        assertTrue(WechatApp.answerAuth(app, 0, "wx-code"));
        Activity entry = Screens.next();
        // Disposing before counting fixes the tally at the responses posted so far, which must be
        // exactly the one from the entry activity that answerAuth started.
        answers.dispose();
        answers.assertValueCount(1);
        assertEquals(0, answers.values().get(0).errCode);
        assertEquals("wx-code", answers.values().get(0).code);
        assertTrue(entry.isFinishing());
    }

    /** The Alipay step emits the auth code of an approval, and fails with Alipay's memo when the user cancels. */
    @Test
    public void alipayStepEmitsTheAuthCodeOrTheCancelMemo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Msg<String> ticket = new Msg<>();
        ticket.setCode(Msg.SUCCESS_0);
        ticket.setData("app_id=2021&sign=signed");
        // AuthTask.authCode is static: a code makes the step emit it wrapped in a SUCCESS_0 Msg,
        // and null makes it fail with the cancel memo.
        AuthTask.authCode = "ali-code";
        // Observable.wrap lets test() subscribe to the step's returned source and record what it
        // emits.
        Observable.wrap(new ActivityLaunchStep(null, host).apply(ticket)).test()
                  .assertValue(msg -> Msg.SUCCESS_0.equals(msg.getCode()) && "ali-code".equals(msg.getData()))
                  .assertComplete();
        // This is left null after the test, so no later run inherits the code.
        AuthTask.authCode = null;
        Observable.wrap(new ActivityLaunchStep(null, host).apply(ticket)).test()
                  .assertError(e -> e instanceof ApiException && "用户取消".equals(e.getMessage()));
    }

    /** Hoofoo binds a user's key, signs with it as login does, and after unbinding signing fails. */
    @Test
    public void hoofooBindsSignsAndUnbinds() throws Exception {
        // HoofooManager is a singleton, so its bound state carries across tests; the unbind at the
        // end brings hasBoundUsers back to false.
        HoofooManager manager = HoofooManager.getInstance();
        String certKey = "cert-1";
        manager.bind(certKey, "bind-ticket");
        assertTrue(manager.isBound(certKey));
        assertTrue(manager.hasBoundUsers.get());
        // The data from encrypt is signed with the signer id and options derived from certKey, and
        // while bound this gives a 256-byte signature.
        byte[] data = manager.encrypt(certKey, "device-1");
        assertEquals(256, manager.client.sign(HoofooManager.signerIdFor(certKey), data,
                HoofooManager.signOptionFor(certKey)).length);
        manager.unbind(certKey, "unbind-ticket");
        assertFalse(manager.isBound(certKey));
        assertFalse(manager.hasBoundUsers.get());
        // After unbinding, the same sign call must throw ClientException; reaching fail means the
        // key still signed.
        try {
            manager.client.sign(HoofooManager.signerIdFor(certKey), data, HoofooManager.signOptionFor(certKey));
            fail("signed after unbinding");
        } catch (ClientException expected) {
        }
    }
}
