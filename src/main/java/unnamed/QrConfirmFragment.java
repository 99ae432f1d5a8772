/*
 * Asks the user to confirm an action carried by a scanned QR code, then carries it out. onCreate
 * parses the raw text from the transaction into a QrInfo with Gson and keeps it only if
 * validateQrInfo accepts its type. initViews then picks a confirmation message and enables confirm
 * only for a type it recognises. Confirming a login code calls qrInfoLogin at once, while each of
 * the five face types first starts a liveness capture and sends the captured face from
 * onActivityResult. Each successful call leaves through onBackClick.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import gov.valbenix.iam.tacsdk.rpc.msg.QrInfo;
import gov.valbenix.iam.tacsdk.widget.TitlebarView;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

public final class QrConfirmFragment extends BaseFragment implements View.OnClickListener {
    private TextView confirmMsgView;
    private Button cancelButton;
    private Button confirmButton;
    private TitlebarView titlebar2;
    /**
     * Raw scanned text from the transaction, shown as it is when qrInfo is rejected.
     */
    private String qrText;
    /**
     * Parsed code, or null when parsing or validation failed. onClick and onActivityResult read it
     * without a null check; they are reached through the confirm button, which initViews disables
     * when it is null.
     */
    private QrInfo qrInfo;

    public static QrConfirmFragment newInstance() {
        return new QrConfirmFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titlebar2 = findView(R.id.tacsdk_title);
        cancelButton = findView(R.id.tacsdk_cancel);
        confirmButton = findView(R.id.tacsdk_confirm);
        confirmMsgView = findView(R.id.tacsdk_qrcode_confirm_msg);

        cancelButton.setOnClickListener(ClickUtils.debounce(this));
        confirmButton.setOnClickListener(ClickUtils.debounce(this));

        // Starts false so any branch that does not recognise the type leaves confirm off.
        boolean enableConfirmButton = false;

        // qrInfo is null when parsing or validation failed: an unknown code shows its raw text
        // with confirm disabled.
        if (qrInfo != null ) {
            if (QrType.LOGIN_CORP == qrInfo.getQrType() || QrType.LOGIN_NATURAL == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_login_confirm);
                enableConfirmButton = true;
            } else if (QrType.VALIDATE_FACE == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_face_validate_confirm);
                enableConfirmButton = true;
            } else if (QrType.AUTH_FACE == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_face_auth_cnofirm);
                enableConfirmButton = true;
            } else if(QrType.CERT_FACE == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_face_cert_modify_confirm);
                enableConfirmButton = true;
            } else if(QrType.SECONDFACE == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_face_reauth_confirm);
                enableConfirmButton = true;
            } else if(QrType.UPGRADEFACE == qrInfo.getQrType()) {
                confirmMsgView.setText(R.string.tacsdk_qrcode_face_upgrade_confirm);
                enableConfirmButton = true;
            } else {
                confirmMsgView.setText(qrText);
                enableConfirmButton = false;
            }
        } else {
            confirmMsgView.setText(qrText);
            enableConfirmButton = false;
        }
        confirmButton.setEnabled(enableConfirmButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_qrcode_confirm, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 16: silent liveness face capture
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful capture is sent: the image bytes are Base64-encoded and posted
            // with the code's business type and id and the picture controls version.
            if (requestCode == 16) {
                byte[] imageData = SilentLivenessActivity.getFaceImage(data);
                String faceImageData = Base64.encodeToString(imageData, Base64.DEFAULT);
                RpcClient.sdkService.natureQrInfoAuthFace(qrInfo.getBusinessType(), qrInfo.getQrid(), DeviceIdProvider.getPictureControlsVersion(), faceImageData)
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver() {
                            @Override
                            public void onSuccess(Object obj) {
                                // Once the server accepts the face, the fragment closes.
                                onBackClick();
                            }
                        });

            }
        }else if(requestCode == 16){
            // A cancelled or failed capture only shows a toast; the screen stays open with confirm
            // still enabled, so the user can try again.
            Toast.makeText(getContext(),R.string.tacsdk_face_verify_faield,Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tacsdk_confirm) {
            // Validation rejects login codes while no one is logged in, so a stored token is
            // expected here; its serial is sent with the code's business type and id.
            if (QrType.LOGIN_CORP == qrInfo.getQrType() || QrType.LOGIN_NATURAL == qrInfo.getQrType()) {
                //扫码登录
                RpcClient.sdkService.qrInfoLogin(LoginPrefs.getToken().getTokenSNO(),qrInfo.getBusinessType(),qrInfo.getQrid()).compose(RpcClient.fragmentTransformer(this)).subscribe(new MsgObserver() {
                    @Override
                    public void onSuccess(Object obj) {
                        onBackClick();
                    }
                });

            } else if (QrType.VALIDATE_FACE == qrInfo.getQrType() || QrType.AUTH_FACE == qrInfo.getQrType() || QrType.CERT_FACE == qrInfo.getQrType() || QrType.SECONDFACE == qrInfo.getQrType() || QrType.UPGRADEFACE == qrInfo.getQrType()) {
                //扫脸验证 或扫脸授权 或扫脸认证 或 二次验证 启动活体
                startActivityForResult(new Intent(getContext(), SilentLivenessActivity.class), 16);
            }
        } else if (id == R.id.tacsdk_cancel) {
            onBackClick();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // transaction holds state shared with the rest of the flow; its qrInfo field carries the
        // raw scanned text.
        qrText = transaction.qrInfo;
        try {
            // Gson returns null for null or empty input, which validateQrInfo then rejects;
            // malformed JSON throws instead. Both paths end in the catch below.
            qrInfo = new Gson().fromJson(qrText, QrInfo.class);
            if (!validateQrInfo(qrInfo)) {
                throw new UnsupportedOperationException("不支持的操作");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Catches any Throwable so a bad code never leaves a half-checked qrInfo behind;
            // initViews then shows the raw text with confirm disabled.
            qrInfo = null;
            Toast.makeText(getActivity(),"不支持的二维码内容",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts a code only if its type fits the login state. When logged in, the type must be in
     * the allowed types of the user type that logged in last; when logged out, only the five face
     * types pass. For example, a LOGIN_NATURAL code scanned while logged out returns false.
     */
    private boolean validateQrInfo(QrInfo qrInfo) {
        UserType userType = LoginPrefs.getLastLoginType();
        if (LoginPrefs.isLoggedIn()) {
            return qrInfo  != null && userType.allowedTypes.contains(qrInfo.getQrType());
        }
        return qrInfo != null && (
                qrInfo.getQrType() == QrType.VALIDATE_FACE
                || qrInfo.getQrType() == QrType.AUTH_FACE
                || qrInfo.getQrType() == QrType.CERT_FACE
                || qrInfo.getQrType() == QrType.SECONDFACE
                || qrInfo.getQrType() == QrType.UPGRADEFACE
                );
    }
}
