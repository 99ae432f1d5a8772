/*
 * Drives a personal identity check whose steps depend on the transaction's target class: class 3
 * takes a typed name, ID number and validity dates, class 4 a face image from the liveness screen,
 * and class 5 a face image plus an ID card read over NFC. initViews wires the views, and every
 * value change or activity result reruns updateSubmitState, which enables submit only when the
 * current class's inputs are present. Captured face bytes and the card's DN are held as view tags,
 * and the stream number fetched before the card read is held in the realname field until submit.
 * Submit picks an auth or reauth RPC by transaction type, then finishes the activity, shows a
 * result screen or posts the transaction, depending on that type.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Realname;
import gov.valbenix.iam.tacsdk.ui.IDCardNFCReaderActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人真人认证
 *
 */
public final class NatureRealManFragment extends BaseFragment implements View.OnClickListener {

    private int initialType;
    /**
     * Target class resolved once in onCreate; onClick branches on this value, while initViews and
     * updateSubmitState resolve it again from the transaction.
     */
    private AutonymClass autonymClass;
    private LinearLayout realNameLayout;
    private LinearLayout realManLayout;
    private LinearLayout realIdCardLayout;
    InfoItemEdit nameItem, idCardNumberItem, dateEndItem, dateBeginItem;
    private InfoItemEdit facePreviewItem;
    private InfoItemEdit idCardItem;
    private Button submitButton;
    /**
     * Holds the response of the last stream-number request that passed its checks; it is set
     * before the NFC reader starts and read at class-5 submit to send the stream number with the
     * DN.
     */
    Realname realname;

    /**
     * onCreate reads the transaction, so it has to be attached here before the fragment is added.
     */
    public static NatureRealManFragment newInstance(Transaction txn) {
        NatureRealManFragment frg = new NatureRealManFragment();
        frg.setTransaction(txn);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_nature_real_man, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialType = transaction.type;
        autonymClass = AutonymClass.fromLevel(transaction.targetAutonymClass);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ValidityPeriodPanel.create(getView());

        realNameLayout = findView(R.id.tacsdk_realname_layout);
        realManLayout = findView(R.id.tacsdk_realman_layout);
        realIdCardLayout = findView(R.id.tacsdk_realidcard_layout);
        // Only the section for the target class is shown: class 3 the typed fields, class 4 the
        // face row, class 5 the face row plus the card row. Any other class leaves the layout's
        // own visibility.
        switch (AutonymClass.fromLevel(transaction.targetAutonymClass)) {
            case CLASS_3:
                realNameLayout.setVisibility(View.VISIBLE);
                realManLayout.setVisibility(View.GONE);
                realIdCardLayout.setVisibility(View.GONE);
                break;
            case CLASS_4:
                realNameLayout.setVisibility(View.GONE);
                realManLayout.setVisibility(View.VISIBLE);
                realIdCardLayout.setVisibility(View.GONE);
                break;
            case CLASS_5:
                realNameLayout.setVisibility(View.GONE);
                realManLayout.setVisibility(View.VISIBLE);
                realIdCardLayout.setVisibility(View.VISIBLE);
        }

        nameItem = findView(R.id.tacsdk_nature_name);
        idCardNumberItem = findView(R.id.tacsdk_idcard_number);
        dateBeginItem = findView(R.id.tacsdk_idcard_date_begin);
        dateEndItem = findView(R.id.tacsdk_idcard_date_end);
        dateEndItem.setLongPeroidVisibility(true);
        // The begin and end date rows are linked both ways so each can refer to the other.
        dateBeginItem.setEndInfoItemEdit(dateEndItem);
        dateEndItem.setStartInfoItemEdit(dateBeginItem);

        facePreviewItem = findView(R.id.tacsdk_face_preview);
        facePreviewItem.setOnClickListener(this);
        submitButton = findView(R.id.tacsdk_realname_btn);
        submitButton.setOnClickListener(ClickUtils.debounce(this));

        idCardItem = findView(R.id.tacsdk_idcard);
        idCardItem.setOnClickListener(this);

        // A null tag means no face has been captured yet, so for classes 4 and 5 submit starts out
        // disabled.
        facePreviewItem.setTag(null);
        updateSubmitState();

        // Shared by the name and date rows: any edit recomputes whether submit is enabled.
        InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateSubmitState();
            }
        };

        nameItem.setOnValueChangedListener(listener);
        // The ID number row also passes each valid number to both date rows, so they hold the
        // current number.
        idCardNumberItem.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateSubmitState();
                if (idCardNumberItem.isValid()) {
                    dateBeginItem.setIdcardCode(idCardNumberItem.getValue());
                    dateEndItem.setIdcardCode(idCardNumberItem.getValue());
                }
            }
        });
        dateBeginItem.setOnValueChangedListener(listener);
        dateEndItem.setOnValueChangedListener(listener);

        // For type 11 the form is prefilled from values stored on the transaction, the same fields
        // the success handler in onClick writes.
        if (transaction.type == 11){
            nameItem.setText(transaction.natureIdcardName);
            idCardNumberItem.setText(transaction.natureIdcardNumber);
            dateBeginItem.setText(transaction.natureIdcardFromDate);
            dateEndItem.setText(transaction.natureIdcardToDate);
        }
    }

    /**
     * Enables submit from the class-specific inputs: class 3 needs all four text rows valid, class
     * 4 a captured face, class 5 a face and a DN. With any other class enabled stays false. Called
     * at setup, after every value change and after every activity result.
     */
    void updateSubmitState() {
        boolean enabled = false;
        switch (AutonymClass.fromLevel(transaction.targetAutonymClass)) {
            case CLASS_3:
                enabled = nameItem.isValid()
                        && idCardNumberItem.isValid()
                        && dateBeginItem.isValid()
                        && dateEndItem.isValid();
                break;
            case CLASS_4:
                enabled = facePreviewItem.getTag() != null;
                break;
            case CLASS_5:
                enabled = facePreviewItem.getTag() != null && idCardItem.getTag() != null;
        }
        submitButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tacsdk_realname_btn) {
            // Stays null when a branch finishes on its own; only type 7, and type 11 for class 3,
            // assign it and reach the shared subscribe below.
            Observable<Msg<String>> observable = null;
            // Class 3 sends the typed values: types 7 and 11 use the auth call, type 8 the reauth
            // call, and any other type returns without a request.
            if (autonymClass.equals(AutonymClass.CLASS_3)) {
                // 个人实名认证
                if (transaction.type == 7 || transaction.type == 11) {
                    observable = RpcClient.sdkService.natureAuthRealName(transaction.tokenSno, idCardNumberItem.getValue(), nameItem.getValue(), dateBeginItem.getValue(), dateEndItem.getValue())
                            .compose(RpcClient.<String>fragmentTransformer(this));
                } else if (transaction.type == 8) {
                    // Reauth yields no key, so it finishes the activity directly instead of going
                    // through the shared success handler.
                    RpcClient.sdkService.natureReauthRealName(transaction.tokenSno, idCardNumberItem.getValue(), nameItem.getValue(), dateBeginItem.getValue(), dateEndItem.getValue())
                            .compose(RpcClient.<Void>fragmentTransformer(this))
                            .subscribe(new MsgObserver<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    finishWithResult();
                                }
                            });
                    return;
                } else {
                    return;
                }
            } else if (autonymClass.equals(AutonymClass.CLASS_4)) {
                // 个人实人认证
                String base64 = Base64.encodeToString((byte[]) facePreviewItem.getTag(), Base64.DEFAULT);
                // The face bytes from the tag are sent base64-encoded together with the
                // picture-controls version from DeviceIdProvider; type 7 auths, type 8 reauths,
                // other types return.
                if (transaction.type == 7) {
                    observable = RpcClient.sdkService.natureAuthRealMan(transaction.tokenSno, DeviceIdProvider.getPictureControlsVersion(), base64)
                            .compose(RpcClient.<String>fragmentTransformer(this));
                } else if (transaction.type == 8) {
                    RpcClient.sdkService.natureReauthRealMan(transaction.tokenSno, DeviceIdProvider.getPictureControlsVersion(), base64)
                            .compose(RpcClient.<Void>fragmentTransformer(this))
                            .subscribe(new MsgObserver<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    finishWithResult();
                                }
                            });
                    return;
                } else {
                    return;
                }
            } else if (autonymClass.equals(AutonymClass.CLASS_5)) {
                // 个人电子证件核验
                String base64 = Base64.encodeToString((byte[]) facePreviewItem.getTag(), Base64.DEFAULT);
                // DN tag set from the NFC reader result; submit is only enabled once it is
                // non-null.
                String dn = idCardItem.getTag().toString();
                // Stream number saved when the card read was started, so this DN is sent with the
                // request that produced the reader's random data.
                String streamNumber = realname.getStreamNumber();
                // Same certificate type as the stream-number request made by the card-row click.
                String certtype = "4050"; // 写死证件类型

                if (transaction.type == 7) {
                    observable = RpcClient.sdkService.natureAuthRealIDCard(transaction.tokenSno, DeviceIdProvider.getPictureControlsVersion(), base64, certtype, dn, streamNumber)
                            .compose(RpcClient.<String>fragmentTransformer(this));
                } else if (transaction.type == 8) {
                    RpcClient.sdkService.natureReauthRealIDCard(transaction.tokenSno, DeviceIdProvider.getPictureControlsVersion(), base64, certtype, dn, streamNumber)
                            .compose(RpcClient.<Void>fragmentTransformer(this))
                            .subscribe(new MsgObserver<Void>() {
                                @Override
                                public void onSuccess(Void data) {
                                    finishWithResult();
                                }
                            });
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }

            // Shared success path for requests that return a key: the entered values and the
            // returned key are copied onto the transaction before branching by type.
            observable.subscribe(new MsgObserver<String>() {
                @Override
                public void onSuccess(String key) {
                    Transaction transaction = NatureRealManFragment.this.transaction;
                    transaction.natureIdcardName = nameItem.getValue();
                    transaction.natureIdcardNumber = idCardNumberItem.getValue();
                    transaction.natureIdcardFromDate = dateBeginItem.getValue();
                    transaction.natureIdcardToDate = dateEndItem.getValue();
                    transaction.natureRealnameLevel = key;

                    if (transaction.type == 7) {
                        // 重新拉取个人用户信息，并通知监听者
                        LoginManager.getInstance().notifyListeners();
                        RpcClient.sdkService.natureGetInfo(LoginPrefs.getToken().getTokenSNO())
                                .compose(RpcClient.<NaturalUser>fragmentTransformer(NatureRealManFragment.this))
                                .subscribe(new MsgObserver<NaturalUser>() {
                                    @Override
                                    public void onSuccess(NaturalUser user) {
                                        LoginPrefs.saveNaturalUser(user);
                                        EventBus.post(user);
                                    }
                                });

                        // The success text follows the target class, e.g. class 4 picks the
                        // class-4 text; an unmatched class keeps the generic text.
                        AutonymClass cls = AutonymClass.fromLevel(transaction.targetAutonymClass);
                        int messageRes = R.string.tacsdk_autonym_succ;
                        int btnOkRes = R.string.tacsdk_ok;
                        if (cls.equals(AutonymClass.CLASS_5)) {
                            messageRes = R.string.tacsdk_autonym_class_5_succ;
                        } else if (cls.equals(AutonymClass.CLASS_4)) {
                            messageRes = R.string.tacsdk_autonym_class_4_succ;
                        } else if (cls.equals(AutonymClass.CLASS_3)) {
                            messageRes = R.string.tacsdk_autonym_class_3_succ;
                        }
                        String message = getString(messageRes);
                        String btnOk = getString(btnOkRes);
                        // The result screen replaces this one, keeping the current title and the
                        // same transaction.
                        ResultFragment frg = ResultFragment.newInstance(true, titlebar.getTitle(), message, null, btnOk);
                        frg.setTransaction(transaction);
                        replaceFragment(frg);
                    } else if (transaction.type == 8) {
                        finishWithResult();
                    } else if (transaction.type == 11) {
                        // Type 11 does not navigate: the progress dialog is dismissed and the
                        // updated transaction is handed to event-bus subscribers.
                        LoadingDialog.dismissProgress();
                        EventBus.post(transaction);
                    }
                }
            });
        } else if (v.getId() == R.id.tacsdk_face_preview) {
            startFaceCollect();
        } else if (v.getId() == R.id.tacsdk_idcard) {
            // Clears any earlier DN first, so a failed re-read cannot leave a stale DN beside a
            // new stream number, and submit waits for the new one.
            idCardItem.setTag(null);
            updateSubmitState();
            // The card read is two steps: fetch a stream number with random data first, then start
            // the NFC reader with that random data.
            RpcClient.sdkService.authRealIDCardGetStreamNumber(DeviceIdProvider.getPictureControlsVersion(), "4050")
                    .map(new Function<Msg<Realname>, Msg<byte[]>>() {
                        @Override
                        public Msg<byte[]> apply(Msg<Realname> msg) throws Exception {
                            msg.validate();
                            Realname realname = msg.getData();
                            // A missing payload, empty random data or empty stream number fails
                            // the chain with the stream-number-failed message, so the reader is
                            // not started.
                            if (realname == null
                                    || TextUtils.isEmpty(realname.getRandomData())
                                    || TextUtils.isEmpty(realname.getStreamNumber())) {
                                throw new ApiException(getString(R.string.tacsdk_realname_get_stream_number_failed));
                            }

                            // Random data arrives base64-encoded; decoding to zero bytes counts as
                            // missing.
                            byte[] random = Base64.decode(realname.getRandomData(), Base64.DEFAULT);
                            if (random.length == 0) {
                                throw new ApiException(getString(R.string.tacsdk_realname_get_stream_number_failed));
                            }

                            // Saved only after the checks pass, so the stored response has a
                            // stream number and random data whenever the reader starts.
                            NatureRealManFragment.this.realname = realname;
                            // A new success message wraps the raw bytes so the transformer and
                            // MsgObserver downstream handle it like a normal response.
                            Msg<byte[]> dataMsg = new Msg<>();
                            dataMsg.setCode(Msg.SUCCESS_0);
                            dataMsg.setData(random);
                            return dataMsg;
                        }
                    })
                    .compose(RpcClient.<byte[]>fragmentTransformer(this))
                    .subscribe(new MsgObserver<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data) {
                            // 读取身份证
                            Intent intent = IDCardNFCReaderActivity.createIntent(getContext(), data);
                            // The reader's outcome returns to onActivityResult under
                            // RESULT_IDCARD.
                            startActivityForResult(intent, RESULT_IDCARD);
                        }
                    });
        }
    }

    /**
     * Request codes for the two child screens, matched in onActivityResult.
     */
    final static int RESULT_FACE_COLLECT = 1;
    private final static int RESULT_IDCARD = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success stores the captured data as the row's tag and shows the normal colour; cancel or
        // failure clears the tag, shows the failed colour and a toast. Either way submit is
        // recomputed at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_FACE_COLLECT) {
                byte[] bytes = SilentLivenessActivity.getFaceImage(data);
                facePreviewItem.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                facePreviewItem.setText(R.string.tacsdk_autonym_face_collect_succ);
                facePreviewItem.setTag(bytes);
            } else if (requestCode == RESULT_IDCARD) {
                idCardItem.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                idCardItem.setTag(IDCardNFCReaderActivity.getDnBase64(data));
                idCardItem.setText(R.string.tacsdk_idcard_dn_succ);
            }
        } else {
            if (requestCode == RESULT_FACE_COLLECT) {
                facePreviewItem.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                facePreviewItem.setText(R.string.tacsdk_autonym_face_collect_failed);
                facePreviewItem.setTag(null);
                Toast.makeText(getContext(), R.string.tacsdk_face_verify_faield, Toast.LENGTH_SHORT).show();
            } else if (requestCode == RESULT_IDCARD) {
                idCardItem.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                idCardItem.setText(R.string.tacsdk_idcard_dn_failed);
                idCardItem.setTag(null);
                Toast.makeText(getContext(), R.string.tacsdk_nfc_idcard_read_faield, Toast.LENGTH_SHORT).show();

            }
        }
        updateSubmitState();
    }

    /**
     * Returns RESULT_OK to the hosting activity and closes it; if the fragment is no longer
     * attached it only logs.
     */
    void finishWithResult() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            Log.w("NatureRealManFrg", "activity already finished");
        }
    }

    /**
     * Returns true when the camera can be used now: below Android M or when already granted.
     * Otherwise it requests the permission with request code 16 and returns false; the answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        List<String> reqPerms = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reqPerms = new ArrayList<>();
            reqPerms.add(Manifest.permission.CAMERA);
        }
        if (reqPerms != null) {
            String[] arr = new String[reqPerms.size()];
            requestPermissions(reqPerms.toArray(arr), 16);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Face capture starts only with camera access; while a request is pending,
     * onRequestPermissionsResult calls this again after a grant.
     */
    private void startFaceCollect() {
        if (!checkCameraPermission()) {
            return;
        }
        Intent intent = new Intent(getContext(), SilentLivenessActivity.class);
        startActivityForResult(intent, RESULT_FACE_COLLECT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the camera request made in checkCameraPermission.
        if (requestCode == 16) {
            // An empty permissions array means the request was interrupted, which is reported as
            // cancelled.
            if (permissions.length > 0) {
                List<String> reqFailedPerms = new ArrayList<>();
                // Labels of denied permissions are collected for the message; a permission whose
                // info cannot be found is left out of the list.
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        try {
                            PermissionInfo info = getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                            reqFailedPerms.add((String) info.loadLabel(getContext().getPackageManager()));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With nothing denied capture is retried; otherwise the failure text is shown
                // followed by the denied labels.
                if (reqFailedPerms.isEmpty()) {
                    startFaceCollect();
                } else {
                    String msg = getString(R.string.tacsdk_permission_request_failed) + reqFailedPerms.toString();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
