package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;

/**
 * AgenterAddFragment is a Fragment for adding new agents in the corporate SDK.
 * Provides form input fields for username, mobile, password, and date ranges.
 */
public final class AgenterAddFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in initViews(); the listener and onClick() read these and expect them non-null.
     */
    private InfoItemEdit usernameField;
    private InfoItemEdit mobileField;
    private InfoItemEdit passwordField;
    private InfoItemEdit fromDateField;
    private InfoItemEdit toDateField;
    private Button submitButton;

    /**
     * Listener for value changes in input fields.
     * Enables/disables the submit button based on field validity.
     */
    private InfoItemEdit.OnValueChangedListener valueChangedListener = new InfoItemEdit.OnValueChangedListener() {

        // Runs whenever any of the five fields changes. Submit stays disabled until every field
        // reports valid.
        @Override
        public final void onValueChanged() {
            boolean enable = usernameField.isValid()
                    && mobileField.isValid()
                    && passwordField.isValid()
                    && fromDateField.isValid()
                    && toDateField.isValid();

            submitButton.setEnabled(enable);
        }
    };

    /**
     * Initializes views and binds event listeners.
     */
    @Override
    protected final void initViews() {
        super.initViews();

        usernameField = findView(R.id.tacsdk_username);
        mobileField = findView(R.id.tacsdk_mobile);
        passwordField = findView(R.id.tacsdk_password);
        fromDateField = findView(R.id.tacsdk_from_date);
        toDateField = findView(R.id.tacsdk_to_date);

        usernameField.setOnValueChangedListener(valueChangedListener);
        mobileField.setOnValueChangedListener(valueChangedListener);
        passwordField.setOnValueChangedListener(valueChangedListener);
        fromDateField.setOnValueChangedListener(valueChangedListener);
        toDateField.setOnValueChangedListener(valueChangedListener);

        // The listener above reads submitButton, so no field may report a change before this
        // assignment runs.
        submitButton = findView(R.id.tacsdk_add);
        submitButton.setOnClickListener(this);
    }

    /**
     * Handles click events for the submit button.
     * @param v the view that was clicked
     */
    @Override
    public final void onClick(View v) {
        // Only the add button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.tacsdk_add) {
            // The argument order must match corpAddAgenter: password comes before mobile. The
            // identity-card values come from the shared transaction, while the two date fields
            // come from this form. On success the agent list is fetched and passed to
            // AddResultCallback.
            RpcClient.sdkService
                    .corpAddAgenter(
                            LoginPrefs.getToken().getTokenSNO(),
                            usernameField.getValue(),
                            passwordField.getValue(),
                            mobileField.getValue(),
                            transaction.natureIdcardName,
                            transaction.natureIdcardNumber,
                            transaction.natureIdcardFromDate,
                            transaction.natureIdcardToDate,
                            fromDateField.getValue(),
                            toDateField.getValue())
                    .flatMap(new FetchAgentersFunc(this))
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new AddResultCallback(this));
        }
    }

    /**
     * Inflates the fragment layout.
     * @param inflater the LayoutInflater object
     * @param container the parent view container
     * @param savedInstanceState the saved instance state
     * @return the inflated view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.tacsdk_fragment_agenter_add, container, false);
    }
}
