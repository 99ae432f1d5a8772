/*
 * Reads an ID card over NFC and returns its verification data to the caller. createIntent passes
 * random bytes in. onCreate finishes at once with RESULT_FIRST_USER when NFC is unsupported;
 * otherwise it builds the screen and a single-top PendingIntent. While the activity is resumed,
 * tags arrive through foreground dispatch in onNewIntent and, on KitKat and later, through reader
 * mode; both routes end in processTag on the main thread. processTag shows a status text and, on
 * success, finishes with RESULT_OK and the Base64 data that getDnBase64 reads back.
 */
package gov.valbenix.iam.tacsdk.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.example.sdtverify.sdtVerify;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.widget.TitlebarView;

import unnamed.AppUtils;
import unnamed.IdCardReader;
import unnamed.NfcDispatchFilters;
import unnamed.R;
import unnamed.ReadResult;

public class IDCardNFCReaderActivity extends BaseActivity implements TitlebarView.OnTitlebarBackClickListener {
    /**
     * Compared with ReadResult.resultCode; processTag treats both 0 and 2 as success.
     */
    private static final int NFC_CODE_SUCCESS               = 0;
    private static final int NFC_CODE_COPY_SUCCESS          = 2;
    private static final int NFC_CODE_FAILED                = 1;//异常
    private static final int NFC_CODE_VERIFY_FAILED         = 3;//验证失败

    /**
     * The bytes are later passed to IdCardReader.read together with their length cast to a short.
     */
    public static Intent createIntent(Context context, byte[] randomData) {
        Intent intent = new Intent(context, IDCardNFCReaderActivity.class);
        intent.putExtra("random_data", randomData);
        return intent;
    }

    /**
     * Only the Intent returned with RESULT_OK carries this extra.
     */
    public static String getDnBase64(Intent intent) {
        return intent.getStringExtra("dn_base64");
    }
    /**
     * Read from the launching Intent in onCreate; processTag needs it non-null, and any exception
     * thrown there is caught and printed by both callers.
     */
    private byte[] randomData;
    private NfcAdapter nfcAdapter;
    /**
     * Relaunches this activity as single top, so a dispatched tag arrives in onNewIntent of the
     * running instance.
     */
    private android.app.PendingIntent pendingIntent;
    /**
     * Built on the first onResume and reused on later resumes.
     */
    private NfcAdapter.ReaderCallback readerCallback;
    private TextView statusText;
    private TitlebarView titlebar;
    private void processTag(Tag tag) {
        IdCardReader reader = new IdCardReader();
        ReadResult result = reader.read(tag, (short) randomData.length, randomData);
        String status = "";
        // A code outside the four known ones leaves the status text empty.
        switch (result.resultCode) {
            case NFC_CODE_SUCCESS:
                status = "成功";
                break;
            case NFC_CODE_FAILED:
                status = "失败";
                break;
            case NFC_CODE_COPY_SUCCESS:
                status = "成功但无居民身份证网上副本信息";
                break;
            case NFC_CODE_VERIFY_FAILED:
                status = "验签失败";
                break;
        }
        statusText.setText(status);
        if (TacSdk.isDebug()) {
            new StringBuilder("DN数据:").append(result.dnData)
                    .append("\n返回结果:").append(result.resultCode)
                    .append("\n副本路经:").append(result.copyPath)
                    .append("\nID验证数据：").append(result.idVerifyData)
                    .append("\n");
        }
        // Only the two success codes finish the screen; on failure the activity stays open and
        // keeps listening for tags.
        if (result.resultCode == NFC_CODE_SUCCESS || result.resultCode == NFC_CODE_COPY_SUCCESS) {
            Intent resultIntent = new Intent();
            // The extra named dn_base64 holds idVerifyData, not dnData, encoded without line
            // breaks.
            resultIntent.putExtra("dn_base64", Base64.encodeToString(result.idVerifyData, Base64.NO_WRAP));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public final void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without NFC the result is set and the activity finishes before its screen is built.
        if (!AppUtils.isNfcSupported(this)) {
            // RESULT_FIRST_USER lets the caller tell an unsupported device apart from RESULT_OK
            // and from a cancel.
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        setContentView(R.layout.tacsdk_activity_idcard_nfc_reader);
        statusText = (TextView) findViewById(R.id.tacsdk_idcard_nfc_status);
        titlebar = (TitlebarView) findViewById(R.id.tacsdk_titlebar);
        titlebar.addOnTitlebarBackClickListener(this);
        sdtVerify.setPackageName(getPackageName());
        // May be null; every later adapter call checks for that first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        randomData = getIntent().getByteArrayExtra("random_data");
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 the flag must be given; it stays mutable so that the system can add the tag.
        pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            new StringBuilder("onNewIntent:").append(tag);
            // A failed read is printed and the activity stays open.
            try {
                processTag(tag);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reader mode and foreground dispatch, both enabled in onResume, are turned off here.
        if (nfcAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nfcAdapter.disableReaderMode(this);
        }
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Matching tag intents go to pendingIntent while this activity is in front, ending in
            // onNewIntent.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, NfcDispatchFilters.intentFilters, NfcDispatchFilters.techLists);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (readerCallback == null) {
                    readerCallback = new NfcAdapter.ReaderCallback() {
                        public void onTagDiscovered(Tag tag) {
                            new StringBuilder("onTagDiscovered ").append(tag);
                            // processTag updates the status TextView and may finish the activity,
                            // so it is moved to the UI thread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        processTag(tag);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                }
                nfcAdapter.enableReaderMode(this, readerCallback, 0x18F, null);
            }
        }
    }
}
