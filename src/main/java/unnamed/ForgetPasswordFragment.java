/*
 * Runs the forgotten-password screen, which has two modes chosen once in onCreate. When the
 * transaction is a natural person with type 3, the user enters a name and ID number and captures a
 * face. Otherwise the user enters an ID number or login name plus a mobile number, and requests
 * and types an SMS code. Every input listener, the face-capture result and view-state restore call
 * updateButtonStates to enable or disable the buttons. On submit, the inputs are copied onto the
 * shared transaction and the next fragment is pushed, in some cases only after the server accepts
 * the code.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.widget.CountDownTextView;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.third.senstime.SilentLivenessActivity;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码
 */
public final class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Holds the ID number in natural-person modes and the login name for corporations; initViews
   * picks the hint, icon and validator to match.
   */
  InfoItemEdit userIdEdit;
  private InfoItemEdit natureNameEdit;
  InfoItemEdit mobileEdit;
  private InfoItemEdit verifyCodeEdit;
  private InfoItemEdit faceEdit;
  CountDownTextView sendCodeView;
  private Button forgetPasswordButton;

  /**
   * Set in onCreate, before onCreateView and initViews, because both branch on it to choose the
   * layout and the views to look up.
   */
  private boolean isNatural;

  /**
   * 启用和禁用按钮
   */
  final void updateButtonStates() {
    // The face field's tag is non-null only after a successful capture in onActivityResult, so the
    // button waits for a face as well as valid text.
    if (isNatural) {
      forgetPasswordButton.setEnabled(userIdEdit.isValid()
          && natureNameEdit.isValid()
          && faceEdit.getTag() != null);
    } else {
      // While the countdown runs, the send button's state is left alone so it cannot be re-enabled
      // mid-count.
      if (!sendCodeView.counting) {
        // 启用发送验证码按钮
        sendCodeView.setEnabled(userIdEdit.isValid()
            && mobileEdit.isValid());
      }
      forgetPasswordButton.setEnabled(userIdEdit.isValid()
          && mobileEdit.isValid()
          && verifyCodeEdit.isValid());
    }
  }

  /**
   * 跳转到重置密码页面
   */
  final void submitRequest() {
    // The next screen reads whatever onClick copied onto the shared transaction.
    ResetPasswordFragment frg = new ResetPasswordFragment();
    frg.setTransaction(transaction);
    pushFragment(frg);
  }

  final void submitNatureRequest() {
    pushFragment(NatureActivateFragment.newInstance(transaction));
  }

  /**
   * 按页面类型跳转：3 为忘记密码，12 为自然人激活
   */
  private void submitByPageType() {
    // Any type other than 3 or 12 pushes nothing.
    if (transaction.type == 3) {
      submitRequest();
    } else if (transaction.type == 12) {
      submitNatureRequest();
    }
  }

  private void requestCameraPermission() {
    // 检查权限
    boolean allow = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Stays null when the camera is already granted; a non-null list means a runtime request is
      // needed.
      List<String> requestPermissionList = null;
      if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager
          .PERMISSION_GRANTED) {
        requestPermissionList = new ArrayList<String>();
        requestPermissionList.add(Manifest.permission.CAMERA);
      }
      if (requestPermissionList != null) {
        String[] permissions = new String[requestPermissionList.size()];
        requestPermissionList.toArray(permissions);
        // With the request pending, the face activity is started later from
        // onRequestPermissionsResult once the camera is granted.
        allow = false;
        // 16: 相机权限请求码
        requestPermissions(permissions, 16);
      }
    }

    // Before Android M, permissions are granted at install time, so allow stays true and capture
    // starts at once.
    if (allow) {
      // 启动自然人人脸校验，请求码 1
      startActivityForResult(new Intent(getContext(), SilentLivenessActivity.class), 1);
    }
  }

  @Override
  protected final void initViews() {
    super.initViews();

    // A single listener is shared by every input, so any edit re-checks all button states.
    InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener() {
      @Override
      public final void onValueChanged() {
        updateButtonStates();
      }
    };

    userIdEdit = (InfoItemEdit) findView(R.id.tacsdk_user_id);

    forgetPasswordButton = (Button) findView(R.id.tacsdk_forget_password);
    forgetPasswordButton.setOnClickListener(ClickUtils.debounce(this));

    // The natural layout has no mobile, code or send-code views, so only its own views are looked
    // up, and those other fields stay null in this mode.
    if (isNatural) {
      natureNameEdit = (InfoItemEdit) findView(R.id.tacsdk_nature_name);
      faceEdit = (InfoItemEdit) findView(R.id.tacsdk_face_preview);

      natureNameEdit.setOnValueChangedListener(listener);
      faceEdit.setOnValueChangedListener(listener);

      // The tag starts empty, so submit stays disabled until a capture succeeds.
      faceEdit.setTag(null);
      faceEdit.setText(R.string.tacsdk_autonym_face_collect);
      faceEdit.setOnClickListener(this);
    } else {
      // For example, a natural person on type 12 gets the ID-number hint, idcard icon and NatureId
      // validator; a corporation gets username versions.
      int hintRes = transaction.isNature() ? R.string.tacsdk_nature_idnumber
          : R.string.tacsdk_corporation_username;
      userIdEdit.setHint(hintRes);

      int drawableRes = transaction.isNature() ? R.drawable.ic_tacsdk_idcard_black
          : R.drawable.ic_tacsdk_username_black;
      // 替换左侧图标
      Drawable[] drawables = userIdEdit.getCompoundDrawables();
      // Index 0 of the compound drawables is the left one; the top, right and bottom drawables are
      // passed back unchanged.
      drawables[0] = getResources().getDrawable(drawableRes);
      userIdEdit.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
          drawables[3]);

      // 绑定验证
      userIdEdit.setValidator(transaction.isNature() ? InputValidator.NatureId : InputValidator
          .Username);

      mobileEdit = (InfoItemEdit) findView(R.id.tacsdk_mobile);
      verifyCodeEdit = (InfoItemEdit) findView(R.id.tacsdk_verify_code);


      sendCodeView = (CountDownTextView) findView(R.id.tacsdk_send_verify_code);
      sendCodeView.setOnClickListener(ClickUtils.debounce(this));

      mobileEdit.setOnValueChangedListener(listener);
      verifyCodeEdit.setOnValueChangedListener(listener);
    }

    userIdEdit.setOnValueChangedListener(listener);

    // Sets the initial button states before the user types anything.
    updateButtonStates();

    if (transaction.type == 12) {
      setTitle(getString(R.string.tacsdk_nature_activate));
    }

  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the liveness capture started in requestCameraPermission.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1) {
        byte[] faceImage = SilentLivenessActivity.getFaceImage(data);
        faceEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_normal));
        faceEdit.setText(R.string.tacsdk_autonym_face_collect_succ);
        // The raw image bytes are kept in the tag and Base64-encoded only when the user submits.
        faceEdit.setTag(faceImage);
      }
    } else {
      if (requestCode == 1) {
        // 失败或者取消
        faceEdit.setTextColor(getResources().getColor(R.color.tacsdk_text_validate_failed));
        faceEdit.setText(R.string.tacsdk_autonym_face_collect_failed);
        faceEdit.setTag(null);
        // 弹出警告
        Toast.makeText(getContext(), R.string.tacsdk_face_verify_faield, Toast.LENGTH_SHORT).show();
      }
    }
    // Runs for every result, so the submit button re-evaluates once the face tag changes.
    updateButtonStates();
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.tacsdk_forget_password) {
      if (isNatural) {
        // Base64.DEFAULT output includes line breaks.
        transaction.faceImg = Base64.encodeToString((byte[]) faceEdit.getTag(), Base64.DEFAULT);
        transaction.natureIdcardName = natureNameEdit.getValue();
        transaction.natureIdcardNumber = userIdEdit.getValue();

        // Natural mode exists only for type 3, so it always goes to the reset screen.
        submitRequest();
        return;
      } else {
        // 获取公共部分的数据，方便跳转
        transaction.verifyCode = verifyCodeEdit.getValue();
        transaction.mobile = mobileEdit.getValue();
        if (transaction.isNature()) {
          transaction.natureIdcardNumber = userIdEdit.getValue();
          if (transaction.type == 3) { // 自然人-忘记密码
            submitRequest();
          } else if (transaction.type == 12) { // 自然人-激活
            // 验证并跳转
            RpcClient.sdkService.checkMobileVerifyCode(mobileEdit.getValue(), verifyCodeEdit
                .getValue()).compose(RpcClient.<Void>fragmentTransformer(this)).subscribe
                (new MsgObserver() {
                  @Override
                  public final void onSuccess(Object data) {
                    submitNatureRequest();
                  }
                });
          }
        } else {
          // Uses the sessionNo saved while sending the code, so the code must be sent on this screen
          // before the check can pass.
          RpcClient.sdkService.corpCheckMobileVerifyCodeLoginNo(transaction.sessionNo, verifyCodeEdit
              .getValue()).compose(RpcClient.<Void>fragmentTransformer(ForgetPasswordFragment
              .this)).subscribe(new MsgObserver() {
            @Override
            public final void onSuccess(Object data) {
              // 按页面类型跳转
              ForgetPasswordFragment.this.transaction.loginNumber = userIdEdit.getValue();
              submitByPageType();
            }
          });
        }
      }

    } else if (v.getId() == R.id.tacsdk_send_verify_code) {
      if (transaction.isNature()) { // 自然人
        // validate() on the match reply throws if the ID and mobile do not match, which ends the
        // chain before any code is sent, so the countdown never starts.
        RpcClient.sdkService.natureCheckIdNumberMatch(userIdEdit.getValue(),
            mobileEdit.getValue())
            .flatMap(new Function() {
              @Override
              public final Object apply(Object o) throws Exception {
                ((Msg) o).validate();
                return RpcClient.sdkService.sendMobileVerifyCode(mobileEdit.getValue(),
                    VerifyCodeType.MMZH.type);
              }
            })
            .compose(RpcClient.<Object>fragmentTransformer(this))
            .subscribe(new MsgObserver() {
              @Override
              public final void onSuccess(Object data) {
                sendCodeView.startCountDown();
              }
            });
      } else {
        // Three calls run in order: get a serial number, check that the login name matches the
        // mobile, then send the code; each step validates the previous reply before continuing.
        RpcClient.sdkService.getSerialNo()
            .flatMap(new Function() {
              @Override
              public final Object apply(Object o) throws Exception {
                Msg msg = (Msg) o;
                msg.validate();
                // Saved on the transaction so that the send step and the later code check in the
                // submit branch use the same session.
                transaction.sessionNo = (String) msg.getData();
                return RpcClient.sdkService.corpCheckLoginNoMobile((String) msg.getData(),
                    userIdEdit.getValue(), mobileEdit.getValue());
              }
            })
            .flatMap(new Function() {
              @Override
              public final Object apply(Object o) throws Exception {
                ((Msg) o).validate();
                return RpcClient.sdkService.corpSendMobileVerifyCodeLoginNo(transaction.sessionNo);
              }
            })
            .compose(RpcClient.<Object>fragmentTransformer(this))
            .subscribe(new MsgObserver() {
              @Override
              public final void onSuccess(Object data) {
                sendCodeView.startCountDown();
              }
            });
      }
    } else if (v.getId() == R.id.tacsdk_face_preview) {
      requestCameraPermission();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fragment lifecycle calls onCreate before onCreateView, so the layout choice below already
    // sees this flag.
    isNatural = transaction.isNature() && (transaction.type == 3);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    int layoutId = R.layout.tacsdk_fragment_forget_password;
    // Both natural type 12 and corporate requests keep the shared layout with mobile and code
    // fields.
    if (transaction.isNature()) {
      layoutId = isNatural ? R.layout.tacsdk_frg_natural_forget_password : layoutId;
    }
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 16 matches the request code passed in requestCameraPermission.
    if (requestCode == 16) {
      // An empty permissions array means the request was interrupted rather than answered.
      if (permissions.length > 0) {
        List<String> nameList = new ArrayList<>();
        // Collects the display label of each denied permission; a permission whose info cannot be
        // loaded is left out of the list.
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            try {
              PermissionInfo permissionInfo = getContext().getPackageManager().getPermissionInfo
                  (permissions[i], 0);
              String name = (String) permissionInfo.loadLabel(getContext().getPackageManager());
              nameList.add(name);
            } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
            }
          }
        }
        if (nameList.isEmpty()) { // 同意所有权限
          // Calling back in now finds the camera granted and starts the capture.
          requestCameraPermission();
          return;
        }
        // 拒绝权限列表
        StringBuilder builder = new StringBuilder(getString(R.string
            .tacsdk_permission_request_failed));
        // List.toString wraps the labels in brackets, e.g. "[Camera]".
        builder.append(nameList.toString());
        Toast.makeText(getContext(), builder.toString(), Toast.LENGTH_SHORT).show();
      } else { // 请求被取消
        Toast.makeText(getContext(), R.string.tacsdk_permission_request_cancel, Toast
            .LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public final void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Re-derives the button states from the restored field values.
    updateButtonStates();
  }
}
