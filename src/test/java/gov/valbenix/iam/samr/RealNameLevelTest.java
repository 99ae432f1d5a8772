package gov.valbenix.iam.samr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import standin.StandInServer;
import standin.StandInServer.Seed;
import unnamed.NatureRealManFragment;
import unnamed.ResultFragment;

/** Jobs 20–23, 61, 62: real-name levels from the account screen, with the face capture and the NFC ID card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameLevelTest {

    /** Logs in on the app's own screen and returns the account screen, without the once-a-run class-4 prompt. */
    static FragmentActivity accountScreen(String account, boolean nfcOn) throws Exception {
        Screens.onStandIn();
        // Hardware is marked present before getDefaultAdapter is called below, so there is an
        // adapter whose enabled state can be set.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
        // Camera permission is granted up front so the face capture does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity login = Screens.open(LoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((TextView) login.findViewById(R.id.tacsdk_login_username)).setText(account);
        Screens.typeSecure(login.findViewById(R.id.tacsdk_login_password), Seed.PASSWORD);
        login.findViewById(R.id.tacsdk_login_btn_pass).performClick();
        Screens.await(login::isFinishing);
        FragmentActivity main = (FragmentActivity) Screens.next();
        // The once-a-run class-4 upgrade may open on top of the account screen. Popping it leaves
        // the account screen for the tests.
        if (top(main) instanceof NatureRealManFragment) {
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        return main;
    }

    static Fragment top(FragmentActivity activity) {
        // The screen's fragments are placed in the content view, so this is the one shown.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static String level(Activity main) {
        return ((InfoItemView) main.findViewById(R.id.tacsdk_realname_level)).getValueView().getText().toString();
    }

    /** Runs the activity that the screen started for a result and hands its result back. */
    static Activity answer(Activity parent) throws Exception {
        Activity child = Screens.next();
        // The child's own intent, result code and result data are handed to the parent, as the
        // system would deliver them.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // A zero duration runs only work that is already due.
        Screens.idle(java.time.Duration.ZERO);
        return child;
    }

    /** Taps the face item while the stand-in camera shows a face (or nothing, cancelled by back). */
    static void captureFace(Activity parent, boolean face) throws Exception {
        parent.findViewById(R.id.tacsdk_face_preview).performClick();
        // nextStarted passes over any permission dialog, so this opens the capture screen itself.
        Screens.answerFaceCapture(parent, Screens.nextStarted(), face);
    }

    /** Taps the ID card item: the server's challenge goes to the reader, where the card is held to the phone. */
    static Activity readCard(Activity parent, byte[] card) throws Exception {
        Activity reader = startReader(parent);
        // With no card, no tag is dispatched. The parent then gets whatever result the reader
        // holds without a read, which the failure cases rely on.
        if (card != null) {
            // The card bytes become the mock tag's id, with no technologies listed.
            shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(Tag.createMockTag(card, new int[0], new Bundle[0], 0L));
        }
        shadowOf(parent).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        return reader;
    }

    /** Taps the ID card item and opens the reader that it starts once the server's challenge is in. */
    static Activity startReader(Activity parent) throws Exception {
        parent.findViewById(R.id.tacsdk_idcard).performClick();
        // The reader starts only once the server's challenge has arrived, so the test waits for a
        // started intent that names a component.
        Screens.await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Intents with no component, such as system screens, are taken off the queue so they
            // don't block the wait for the reader.
            if (started != null && started.getComponent() == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started != null && started.getComponent() != null;
        });
        return Screens.next();
    }

    /** Account screen → its level item → the upgrade to the given class. */
    static void chooseClass(FragmentActivity main, int classButton) {
        main.findViewById(R.id.tacsdk_realname_level).performClick();
        // Lets the fragment transaction from the click run before the class button is looked up.
        Screens.idle(java.time.Duration.ZERO);
        main.findViewById(classButton).performClick();
        Screens.idle(java.time.Duration.ZERO);
    }

    /** Submits the upgrade; the result page says it is done, and back on the account screen the class is off and the level shown. */
    static void submit(FragmentActivity main, int classButton, String done, String level) throws Exception {
        main.findViewById(R.id.tacsdk_realname_btn).performClick();
        Screens.await(() -> top(main) instanceof ResultFragment);
        assertTrue(Screens.texts(main).contains(done));
        main.findViewById(R.id.tacsdk_next).performClick();
        // The class button turns off only once the account screen has the new level, so the result
        // page's next action has been handled by then.
        Screens.await(() -> !main.findViewById(classButton).isEnabled());
        // Back from the upgrade form to the account screen before its level is read.
        main.onBackPressed();
        Screens.idle(java.time.Duration.ZERO);
        assertEquals(level, level(main));
    }

    /** Job 20: the account screen shows the level; only upgrades above it can be chosen, each to its own form. */
    @Test
    public void job20SeesTheLevelAndChoosesAnUpgrade() throws Exception {
        FragmentActivity main = accountScreen(Seed.NATURAL_LOGIN, true);
        assertEquals("三级", level(main));
        main.findViewById(R.id.tacsdk_realname_level).performClick();
        Screens.idle(java.time.Duration.ZERO);
        // At level 3, the class leading to level 3 is off while higher classes stay on.
        assertFalse(main.findViewById(R.id.tacsdk_autonym_class_junior).isEnabled());
        assertTrue(main.findViewById(R.id.tacsdk_autonym_class_middle).isEnabled());
        main.findViewById(R.id.tacsdk_autonym_class_advanced).performClick();
        Screens.idle(java.time.Duration.ZERO);
        assertTrue(top(main) instanceof NatureRealManFragment);
        // The advanced form shows the ID card layout instead of the name and number form.
        assertTrue(main.findViewById(R.id.tacsdk_realidcard_layout).isShown());
        assertFalse(main.findViewById(R.id.tacsdk_realname_layout).isShown());
    }

    /** Job 21: level 3 with name, ID number and validity; a number failing its check digit keeps submit off. */
    @Test
    public void job21UpgradesToLevel3() throws Exception {
        FragmentActivity main = accountScreen(Seed.LOW_LEVEL_LOGIN, true);
        assertEquals("二级", level(main));
        chooseClass(main, R.id.tacsdk_autonym_class_junior);
        ((InfoItemEdit) main.findViewById(R.id.tacsdk_nature_name)).setText("孙七");
        ((InfoItemEdit) main.findViewById(R.id.tacsdk_idcard_number)).setText("110108199206061233");
        ((InfoItemEdit) main.findViewById(R.id.tacsdk_idcard_date_begin)).onDateSet(2015, 0, 1);
        main.findViewById(R.id.tacsdk_long_period).performClick();
        // The number fails its check digit. The next number differs only in its last digit and
        // passes.
        assertFalse(main.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        ((InfoItemEdit) main.findViewById(R.id.tacsdk_idcard_number)).setText("110108199206061232");
        assertTrue(main.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        submit(main, R.id.tacsdk_autonym_class_junior, "已完成初级实名认证", "三级");
    }

    /** Job 22: level 4 with a face capture; a cancelled capture says so and keeps submit off. */
    @Test
    public void job22UpgradesToLevel4WithTheFace() throws Exception {
        FragmentActivity main = accountScreen(Seed.NATURAL_LOGIN, true);
        chooseClass(main, R.id.tacsdk_autonym_class_middle);
        captureFace(main, false);
        assertEquals("人脸验证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        captureFace(main, true);
        submit(main, R.id.tacsdk_autonym_class_middle, "已完成中级实名认证", "四级");
    }

    /** Job 23: level 5 with a face and the ID card read against the server's challenge; a failed read keeps submit off. */
    @Test
    public void job23UpgradesToLevel5WithTheFaceAndTheIdCard() throws Exception {
        FragmentActivity main = accountScreen(Seed.LEGAL_LOGIN, true);
        chooseClass(main, R.id.tacsdk_autonym_class_advanced);
        captureFace(main, true);
        // The reader left open after a read without a card is finished by the test itself.
        readCard(main, null).finish();
        assertEquals("NFC读取身份证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.tacsdk_realname_btn).isEnabled());
        readCard(main, new byte[] {0x11, 0x22, 0x33, 0x44});
        submit(main, R.id.tacsdk_autonym_class_advanced, "已完成高级实名认证", "五级");
    }

    /**
     * Job 61: the reader answers the server's challenge; a tag without a card shows 失败 and stays for another try, a card
     * returns its answer; the server takes it once for its challenge and refuses it for a new one.
     */
    @Test
    public void job61ReadsTheIdCardAgainstTheServersChallenge() throws Exception {
        FragmentActivity main = accountScreen(Seed.LEGAL_LOGIN, true);
        chooseClass(main, R.id.tacsdk_autonym_class_advanced);
        captureFace(main, true);
        Activity reader = startReader(main);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(reader));
        // A mock tag with no card data, so the read fails and the reader stays open.
        nfc.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        assertEquals("失败", ((TextView) reader.findViewById(R.id.tacsdk_idcard_nfc_status)).getText().toString());
        assertFalse(reader.isFinishing());
        nfc.dispatchTagDiscovered(Tag.createMockTag(new byte[] {5, 6, 7}, new int[0], new Bundle[0], 0L));
        assertEquals("成功但无居民身份证网上副本信息", ((TextView) reader.findViewById(R.id.tacsdk_idcard_nfc_status)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // RESULT_OK is handed back explicitly, matching the reader's result code asserted just
        // above.
        shadowOf(main).receiveResult(reader.getIntent(), Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals("身份证读取成功", ((TextView) main.findViewById(R.id.tacsdk_idcard)).getText().toString());

        // The same answer replayed to a new challenge: the server refuses it.
        Activity again = startReader(main);
        // The first reader's result intent is delivered for the new reader, so the old answer
        // meets a new challenge.
        shadowOf(main).receiveResult(again.getIntent(), Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        main.findViewById(R.id.tacsdk_realname_btn).performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null && "身份证读卡数据验签失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit leaves the upgrade form in place.
        assertTrue(top(main) instanceof NatureRealManFragment);

        // Another read whose challenge can't be had (the server is gone) leaves no answer to submit.
        StandInServer.stop();
        main.findViewById(R.id.tacsdk_idcard).performClick();
        assertFalse(main.findViewById(R.id.tacsdk_realname_btn).isEnabled());
    }

    /** Job 62: with NFC off the advanced upgrade sends the user to the NFC settings; without NFC it only says so. */
    @Test
    public void job62NfcOffOpensTheNfcSettings() throws Exception {
        FragmentActivity main = accountScreen(Seed.NATURAL_LOGIN, false);
        main.findViewById(R.id.tacsdk_realname_level).performClick();
        Screens.idle(java.time.Duration.ZERO);
        main.findViewById(R.id.tacsdk_autonym_class_advanced).performClick();
        assertEquals("请先打开NFC", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Now without hardware, the same tap only toasts and must not open the NFC settings.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        main.findViewById(R.id.tacsdk_autonym_class_advanced).performClick();
        assertEquals("本设备不支持NFC，无法进行高级实名认证", ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may be the NFC settings.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());
        }
        Screens.idle(java.time.Duration.ZERO);
        // The class choice stays on top because nothing was opened.
        assertTrue(top(main) instanceof unnamed.AutonymClassFragment);
    }
}
