/*
 * Drives a corporate registration form. A list of corporation types is fetched when the fragment
 * is created, and fetched again on tap if it is still absent, then offered in a popup. Every value
 * change re-evaluates which buttons are enabled, and pressing register runs a chain of remote
 * calls that ends in enrollment. The helper listener, function and observer classes hold a
 * reference back to this fragment and read its package-visible edit fields directly. initViews
 * must bind the views before refreshSubmitState runs, because that method dereferences every edit
 * and both buttons.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpType;
import gov.valbenix.iam.tacsdk.widget.CountDownTextView;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

import java.util.List;

public final class CorpRegisterFragment extends BaseFragment implements View.OnClickListener {
   private CountDownTextView sendCodeButton;
   private Button registerButton;
   private TextView agreementText;
   private InfoItemEdit corpTypeEdit;
   InfoItemEdit corpNameEdit;
   InfoItemEdit creditCodeEdit;
   InfoItemEdit natureNameEdit;
   InfoItemEdit idCardNumberEdit;
   InfoItemEdit idCardBeginEdit;
   InfoItemEdit idCardEndEdit;
   InfoItemEdit usernameEdit;
   InfoItemEdit passwordEdit;
   InfoItemEdit passwordConfirmEdit;
   InfoItemEdit verifyCodeEdit;
   InfoItemEdit mobileEdit;
   /**
    * Null until a type-list request succeeds. The adapter reads it directly, and the popup is only
    * shown on paths where it holds a list.
    */
   private List<CorpType> corpTypes;
   /**
    * Built on the first showCorpTypePopup call and reused afterwards, so its width and offset come
    * from the edit's size at that first call.
    */
   private ListPopupWindow corpTypePopup;
   /**
    * Exposes corpTypes to the popup as one TextView per type showing its name, with the CorpType
    * itself stored as the row's tag.
    */
   private ListAdapter corpTypeAdapter = new BaseAdapter() {
      public final int getCount() { return CorpRegisterFragment.this.corpTypes.size(); }
      public final Object getItem(int position) { return CorpRegisterFragment.this.corpTypes.get(position); }
      public final long getItemId(int position) { return (long)position; }
      public final View getView(int position, View convertView, ViewGroup parent) {
         TextView view = (TextView)convertView;
         // A recycled row is reused as given. Only when none is passed is a new row inflated, and
         // the inflated root is cast to TextView.
         if (view == null) { view = (TextView) CorpRegisterFragment.this.getLayoutInflater().inflate(R.layout.tacsdk_corp_type_item, parent, false); }
         CorpType type = (CorpType)this.getItem(position);
         view.setText(type.getName());
         view.setTag(type);
         return view;
      }
   };

   /**
    * The send-code button depends only on the mobile number. Register needs every edit valid and
    * both password values equal, so "abc1" against "abc2" keeps it disabled even if each passes
    * its own check.
    */
   final void refreshSubmitState() {
      sendCodeButton.setEnabled(mobileEdit.isValid());
      registerButton.setEnabled(corpTypeEdit.isValid()
            && corpNameEdit.isValid()
            && creditCodeEdit.isValid()
            && natureNameEdit.isValid()
            && idCardNumberEdit.isValid()
            && idCardBeginEdit.isValid()
            && idCardEndEdit.isValid()
            && usernameEdit.isValid()
            && passwordEdit.isValid()
            && passwordConfirmEdit.isValid()
            && verifyCodeEdit.isValid()
            && mobileEdit.isValid()
            && TextUtils.equals(passwordEdit.getValue(), passwordConfirmEdit.getValue()));
   }

   private void showCorpTypePopup() {
      if (this.corpTypePopup == null) {
         this.corpTypePopup = new ListPopupWindow(this.getContext());
         // Width is the edit's width minus its total horizontal padding. For example, 600 wide
         // with 40 and 40 padding gives 520, and the offset below is then (600 - 520) / 2 = 40.
         int popupWidth = this.corpTypeEdit.getWidth() - this.corpTypeEdit.getTotalPaddingLeft() - this.corpTypeEdit.getTotalPaddingRight();
         // Center the popup within the edit's padded area
         int popupHorizontalOffset = (this.corpTypeEdit.getWidth() - popupWidth) / 2;
         this.corpTypePopup.setWidth(popupWidth);
         this.corpTypePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
         this.corpTypePopup.setModal(true);
         this.corpTypePopup.setHorizontalOffset(popupHorizontalOffset);
         this.corpTypePopup.setAdapter(this.corpTypeAdapter);
         this.corpTypePopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
         // setDropDownGravity exists only from API 19, so older devices keep the default gravity.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.corpTypePopup.setDropDownGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
         }
         this.corpTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The chosen CorpType is stored as the edit's tag, and the register click later
               // reads it back for its code.
               CorpType corpType = (CorpType) corpTypeAdapter.getItem(position);
               corpTypeEdit.setText(corpType.getName());
               corpTypeEdit.setTag(corpType);
               corpTypePopup.dismiss();
            }
         });
      }

      // Anchor and prompt position are applied on every show, not only when the popup is created.
      this.corpTypePopup.setAnchorView(this.corpTypeEdit);
      this.corpTypePopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
      this.corpTypePopup.show();
   }

   @Override
   protected final void initViews() {
      super.initViews();
      ValidityPeriodPanel.create(getView());
      this.corpTypeEdit = findView(R.id.tacsdk_corporation_type);
      this.corpNameEdit = findView(R.id.tacsdk_corporation_name);
      this.creditCodeEdit = findView(R.id.tacsdk_corporation_credit_code);
      this.natureNameEdit = findView(R.id.tacsdk_nature_name);
      this.idCardNumberEdit = findView(R.id.tacsdk_idcard_number);
      this.idCardBeginEdit = findView(R.id.tacsdk_idcard_date_begin);
      this.idCardEndEdit = findView(R.id.tacsdk_idcard_date_end);
      this.mobileEdit = findView(R.id.tacsdk_mobile);
      this.usernameEdit = findView(R.id.tacsdk_username);
      this.passwordEdit = findView(R.id.tacsdk_password);
      this.passwordConfirmEdit = findView(R.id.tacsdk_password_confirm);
      this.agreementText = findView(R.id.tacsdk_enroll_agreement);
      this.registerButton = findView(R.id.tacsdk_register);
      // The type edit reaches onClick directly, without the debounce wrapper the buttons below
      // use.
      this.corpTypeEdit.setOnClickListener(this);
      RefreshSubmitListener refreshSubmitListener = new RefreshSubmitListener(this);
      this.corpTypeEdit.setOnValueChangedListener(refreshSubmitListener);
      this.corpNameEdit.setOnValueChangedListener(refreshSubmitListener);
      this.creditCodeEdit.setOnValueChangedListener(refreshSubmitListener);
      this.idCardEndEdit.setLongPeroidVisibility(true);
      // Links the begin and end date edits to each other in both directions.
      this.idCardBeginEdit.setEndInfoItemEdit(this.idCardEndEdit);
      this.idCardEndEdit.setStartInfoItemEdit(this.idCardBeginEdit);
      this.natureNameEdit.setOnValueChangedListener(refreshSubmitListener);
      // The ID number edit gets its own listener, which also refreshes button state and pushes a
      // valid number into both date edits.
      this.idCardNumberEdit.setOnValueChangedListener(new IdCardChangedListener(this));
      this.idCardBeginEdit.setOnValueChangedListener(refreshSubmitListener);
      this.idCardEndEdit.setOnValueChangedListener(refreshSubmitListener);
      this.usernameEdit.setOnValueChangedListener(refreshSubmitListener);
      this.passwordEdit.setOnValueChangedListener(refreshSubmitListener);
      this.passwordConfirmEdit.setOnValueChangedListener(refreshSubmitListener);
      this.mobileEdit = findView(R.id.tacsdk_mobile);
      this.sendCodeButton = findView(R.id.tacsdk_send_verify_code);
      this.verifyCodeEdit = findView(R.id.tacsdk_verify_code);
      this.mobileEdit.setOnValueChangedListener(refreshSubmitListener);
      this.verifyCodeEdit.setOnValueChangedListener(refreshSubmitListener);
      // Send-code, agreement and register clicks all go through ClickUtils.debounce wrapping this
      // same onClick.
      this.sendCodeButton.setOnClickListener(ClickUtils.debounce(this));
      // Recolours the confirmation edit when its focus changes.
      this.passwordConfirmEdit.setOnFocusChangeListener(new PasswordConfirmFocusListener(this));
      this.agreementText.setOnClickListener(ClickUtils.debounce(this));
      this.registerButton.setOnClickListener(ClickUtils.debounce(this));
      // Sets the starting button state before any input, so register begins disabled unless every
      // edit already reports valid.
      this.refreshSubmitState();
   }

   public final void onClick(View v) {
      if (v.getId() == R.id.tacsdk_register) {
         // Reads the CorpType stored by the popup's item click.
         final CorpType corpType = (CorpType) this.corpTypeEdit.getTag();
         // Check existence, verify the corporation, authenticate the person, check the SMS code, then enroll
         RpcClient.sdkService.corpCheckExist(this.creditCodeEdit.getValue(), corpType.getCode())
               .flatMap(new CorpVerifyFunction(this))
               .flatMap(new RealNameAuthFunction(this))
               .flatMap(new VerifyCodeFunction(this))
               .flatMap(new EnrollFunction(this, corpType))
               .compose(RpcClient.fragmentTransformer(this))
               .subscribe(new RegisterObserver(this));
      } else if (v.getId() == R.id.tacsdk_enroll_agreement) {
         String title = this.getString(R.string.tacsdk_enroll_agreement_title);
         // Opens the agreement page bundled in the app assets in a pushed WebViewFragment, with
         // its title taken from resources.
         this.pushFragment(WebViewFragment.newInstance(title, "file:///android_asset/corpProtocol.html"));
      } else if (v.getId() == R.id.tacsdk_corporation_type) {
         // Types normally arrive from the request made in onCreate. If that request has not yet
         // stored a list, they are fetched here and the popup opens once they arrive.
         if (this.corpTypes == null) {
            RpcClient.sdkService.corpGetTypeList()
                  .compose(RpcClient.fragmentTransformer(this))
                  .subscribe(new MsgObserver() {
                     @Override
                     public void onSuccess(Object msg) {
                        List<CorpType> corpTypes = (List<CorpType>)msg;
                        // A null reply leaves corpTypes unset, so the next tap repeats the
                        // request.
                        if (corpTypes != null) {
                           CorpRegisterFragment.this.corpTypes = corpTypes;
                           showCorpTypePopup();
                        }
                     }
                  });
         } else {
            this.showCorpTypePopup();
         }
      } else if (v.getId() == R.id.tacsdk_send_verify_code) {
         // Requests an SMS code for the entered mobile number with the ZCYW code type. The
         // countdown starts only in onSuccess.
         RpcClient.sdkService.sendMobileVerifyCode(this.mobileEdit.getValue(), VerifyCodeType.ZCYW.type)
               .compose(RpcClient.fragmentTransformer(this))
               .subscribe(new MsgObserver() {
                  @Override
                  public void onSuccess(Object msg) {
                     sendCodeButton.startCountDown();
                  }
               });
      }
   }

   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The window resizes when the soft keyboard shows, rather than panning.
      this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      // Prefetches the type list. Unlike the on-tap request, this one stores the result without a
      // null check.
      RpcClient.sdkService.corpGetTypeList()
            .compose(RpcClient.fragmentTransformer(this))
            .subscribe(new MsgObserver() {
               @Override
               public void onSuccess(Object msg) {
                  corpTypes = (List<CorpType>) msg;
               }
            });
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.tacsdk_frg_corp_register, container, false);
   }
}
