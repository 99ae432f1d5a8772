/*
 * Lets a logged-in natural-person user replace their mobile number after a face capture. Tapping
 * the face item asks for camera permission on API 23 and up, then starts SilentLivenessActivity.
 * onActivityResult keeps the captured image bytes in the face item's tag, and the next button is
 * enabled only while both the mobile and face inputs report valid. Tapping next sends the Base64
 * image and the new number along with the account's name and cert. On success it notifies
 * LoginManager listeners, fetches the user again, saves it in both stores and pushes a
 * ResultFragment. The transaction must be set before initViews, because its mobile fills the hint.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

import java.util.ArrayList;
import java.util.List;

public final class ModifyPhoneFragment extends BaseFragment implements View.OnClickListener
{
    private InfoItemEdit faceInput;
    private InfoItemEdit mobileInput;

    private Button nextButton;
    private TextView hintText;

    @Override
    public void initViews()
    {
        super.initViews();
        // One listener serves both inputs, so an edit to either one re-evaluates the next button.
        InfoItemEdit.OnValueChangedListener onValueChangedListener = new InfoItemEdit.OnValueChangedListener()
        {
            @Override
            public void onValueChanged()
            {
                updateNextButtonState();
            }
        };

        nextButton = findView(R.id.tacsdk_next);
        nextButton.setOnClickListener(ClickUtils.debounce(this));

        mobileInput = findView(R.id.tacsdk_mobile);
        faceInput = findView(R.id.tacsdk_face_preview);
        faceInput.setOnValueChangedListener(onValueChangedListener);
        faceInput.setTag(null); //人脸采集成功后Tag保存采集到的照片(byte[]),否则为null
        faceInput.setText(R.string.tacsdk_autonym_face_collect);
        faceInput.setOnClickListener(this);

        mobileInput.setOnValueChangedListener(onValueChangedListener);

        hintText = findView(R.id.tacsdk_modify_phone_hint);
        // The hint shows the transaction's mobile, which AccountManageFragment fills from the
        // account's masked mobile before pushing this screen.
        hintText.setText(transaction.mobile);

        // Sets the starting enabled state before either input has fired its listener.
        updateNextButtonState();
    }

    /**
     * The only place the next button's enabled state changes. It is called from both input
     * listeners, from initViews and after every activity result.
     */
    final void updateNextButtonState()
    {
        nextButton.setEnabled(mobileInput.isValid() && faceInput.isValid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the launch in startFaceCollect. A result of OK stores the image
        // bytes in the tag with the success text in normal color. Any other result, including the
        // user backing out, clears the tag and shows the failure text in the failed color plus a
        // toast.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case 1:
                {
                    byte[] faceData = SilentLivenessActivity.getFaceImage(data);
                    faceInput.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
                    faceInput.setText(R.string.tacsdk_autonym_face_collect_succ);
                    faceInput.setTag(faceData);
                }
                break;
            }
        }
        else
        {
            switch(requestCode)
            {
                case 1:
                {
                    faceInput.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
                    faceInput.setText(R.string.tacsdk_autonym_face_collect_failed);
                    faceInput.setTag(null);
                    Toast.makeText(getContext(), R.string.tacsdk_face_verify_faield, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
        }

        // Runs for every result, whatever the request code, so the button follows the face item's
        // new state.
        updateNextButtonState();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.tacsdk_face_preview:
            {
                startFaceCollect();
            }
            break;
            case R.id.tacsdk_next:
            {
                NaturalAccount account = LoginPrefs.getNaturalUser().getAccount();
                // The tag holds the byte array stored by onActivityResult. Base64.DEFAULT wraps
                // the output with line breaks, and the string is sent in that form.
                byte[] data = (byte[]) faceInput.getTag();
                String faceData = Base64.encodeToString(data, Base64.DEFAULT);
                // The arguments are the token serial, the account name and cert, a version value
                // from DeviceIdProvider, the encoded face and the new number as typed.
                RpcClient.sdkService.natureUpdateMobileByFace(LoginPrefs.getToken().getTokenSNO(), account.getName(), account.getCert(), DeviceIdProvider.getPictureControlsVersion(), faceData, mobileInput.getValue())
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new MsgObserver<String>()
                        {
                            @Override
                            public void onSuccess(String response)
                            {
                                // Listeners are notified right after the change succeeds. The
                                // refreshed user is then fetched and saved to both LoginPrefs and
                                // LoginManager before the result screen opens.
                                LoginManager.getInstance().notifyListeners();

                                // Fetches the user again with the same token so the saved copy
                                // carries the new mobile.
                                RpcClient.sdkService.natureGetInfo(LoginPrefs.getToken().getTokenSNO()).compose(RpcClient.fragmentTransformer(ModifyPhoneFragment.this)).subscribe(new MsgObserver<NaturalUser>()
                                {

                                    @Override
                                    public void onSuccess(NaturalUser user)
                                    {
                                        LoginPrefs.saveNaturalUser(user);
                                        LoginManager.getInstance().saveNaturalUser(user);
                                        // A profile intent configured through UiConf wins. Only
                                        // when none is set does the result button open the SDK's
                                        // own ProfileActivity.
                                        Intent intent = UiConf.getProfileIntent();
                                        if(intent == null)
                                        {
                                            intent = ProfileActivity.createIntent(getContext());
                                        }
                                        String desc = getString(R.string.tacsdk_modify_phone_succ);
                                        String button = getString(R.string.tacsdk_profile_center);
                                        ResultFragment resultFragment = ResultFragment.newInstance(true, titlebar.getTitle(), desc, intent, button);
                                        // The result screen reuses this fragment's transaction, so
                                        // it sees the same transaction type and mobile.
                                        resultFragment.setTransaction(ModifyPhoneFragment.this.transaction);
                                        pushFragment(resultFragment);
                                    }
                                });
                            }
                        });
            }
            break;
        }
    }

    private void startFaceCollect()
    {
        // Starts as true, so below API 23, where no runtime grant is needed, the camera activity
        // launches at once.
        boolean granted = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> needRequests = null;
            int cameraPermission = getContext().checkSelfPermission(Manifest.permission.CAMERA);
            if(cameraPermission != PackageManager.PERMISSION_GRANTED)
            {
                needRequests = new ArrayList<>();
                needRequests.add(Manifest.permission.CAMERA);
            }

            if(needRequests != null)
            {
                String[] permissionArray = new String[needRequests.size()];
                needRequests.toArray(permissionArray);
                granted = false;
                // Asks with request code 16 and stops here. onRequestPermissionsResult calls this
                // method again once the grant arrives, and the check then passes.
                requestPermissions(permissionArray, 16);
            }
        }

        if(granted)
        {
            Intent intent = new Intent(getContext(), SilentLivenessActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.samr_fragment_modify_phone, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode)
        {
            case 16:
            {
                // Android delivers empty arrays when the permission request is interrupted, which
                // is treated as a cancel.
                if(permissions.length > 0)
                {
                    List<String> forbiddens = new ArrayList<>();
                    for(int i = 0; i < grantResults.length; ++i)
                    {
                        int grantResult = grantResults[i];
                        if(grantResult != PackageManager.PERMISSION_GRANTED)
                        {
                            try
                            {
                                // A denied permission whose label lookup fails is left out of the
                                // list. If that leaves the list empty, startFaceCollect runs again
                                // and re-checks the permission itself.
                                PermissionInfo permissionInfo = getContext().getPackageManager().getPermissionInfo(permissions[i], 0);
                                forbiddens.add((String) permissionInfo.loadLabel(getContext().getPackageManager()));
                            }
                            catch(PackageManager.NameNotFoundException e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }

                    if(forbiddens.isEmpty())
                    {
                        startFaceCollect();
                    }
                    else
                    {
                        // The labels are appended in List.toString form, with square brackets and
                        // comma-separated entries after the failure text.
                        String msg = getString(R.string.tacsdk_permission_request_failed) + forbiddens.toString();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
}
