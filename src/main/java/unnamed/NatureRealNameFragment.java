/*
 * Collects name, ID number and validity dates, enables submit only when all four are valid, and on
 * submit sends them to the real-name check. The returned key and the entered values are copied
 * onto the shared transaction; type 10 then continues to agent entry in place of this screen, and
 * type 12 pushes the password-reset screen on top. Other types get no navigation after success.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

public final class NatureRealNameFragment extends BaseFragment implements View.OnClickListener {
    InfoItemEdit nameItem, idCardNumberItem, dateEndItem, dateBeginItem;
    private Button submitButton;

    /**
     * Attaches the transaction before the fragment is shown; initViews and the success handler
     * both read it.
     */
    public static NatureRealNameFragment newInstance(Transaction txn) {
        NatureRealNameFragment frg = new NatureRealNameFragment();
        frg.setTransaction(txn);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_nature_real_name, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ValidityPeriodPanel.create(getView());

        nameItem = findView(R.id.tacsdk_nature_name);
        idCardNumberItem = findView(R.id.tacsdk_idcard_number);
        dateBeginItem = findView(R.id.tacsdk_idcard_date_begin);
        dateEndItem = findView(R.id.tacsdk_idcard_date_end);
        dateEndItem.setLongPeroidVisibility(true);
        dateBeginItem.setEndInfoItemEdit(dateEndItem);
        dateEndItem.setStartInfoItemEdit(dateBeginItem);

        submitButton = findView(R.id.tacsdk_realname_btn);
        // Type 10 goes on to another step after success, so the button is labelled as a next step.
        if (transaction.type == 10) {
            submitButton.setText(R.string.tacsdk_next_step);
        }
        submitButton.setOnClickListener(ClickUtils.debounce(this));
        // Runs once before the listeners attach so the button state matches the fields as
        // inflated.
        updateSubmitState();

        InfoItemEdit.OnValueChangedListener listener = new InfoItemEdit.OnValueChangedListener() {
            @Override
            public void onValueChanged() {
                updateSubmitState();
            }
        };

        nameItem.setOnValueChangedListener(listener);
        // The ID number row also passes each valid number to both date rows.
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
    }

    /**
     * All four rows must be valid; called at setup and on every value change.
     */
    void updateSubmitState() {
        submitButton.setEnabled(nameItem.isValid() && idCardNumberItem.isValid()
                && dateBeginItem.isValid() && dateEndItem.isValid());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tacsdk_realname_btn) {
            // Unlike the class-3 path of NatureRealManFragment, this call sends no token, only the
            // four typed values.
            RpcClient.sdkService.authRealName(
                    idCardNumberItem.getValue(),
                    nameItem.getValue(),
                    dateBeginItem.getValue(),
                    dateEndItem.getValue())
                    .compose(RpcClient.<String>fragmentTransformer(this))
                    .subscribe(new MsgObserver<String>() {
                        @Override
                        public void onSuccess(String key) {
                            // Values are stored on the transaction so the next fragment receives
                            // them along with it.
                            Transaction transaction = NatureRealNameFragment.this.transaction;
                            transaction.natureIdcardName = nameItem.getValue();
                            transaction.natureIdcardNumber = idCardNumberItem.getValue();
                            transaction.natureIdcardFromDate = dateBeginItem.getValue();
                            transaction.natureIdcardToDate = dateEndItem.getValue();
                            transaction.natureRealnameLevel = key;

                            // 导入流程跳转到代理人录制界面，激活流程跳转到手机验证
                            if (transaction.type == 10) {
                                AgenterAddFragment frg = new AgenterAddFragment();
                                frg.setTransaction(transaction);
                                replaceFragment(frg);
                            } else if (transaction.type == 12) {
                                ForgetPasswordFragment frg = new ForgetPasswordFragment();
                                frg.setTransaction(transaction);
                                pushFragment(frg);
                            }
                        }
                    });
        }
    }
}
