/*
 * Lets the signed-in user start a real-name check for a target autonym class (3, 4 or 5) by
 * opening NatureRealManFragment with a Transaction aimed at that class. The user is read from
 * LoginPrefs in onCreate and then replaced by NaturalUser values posted on EventBus. BaseFragment
 * calls initViews once the view exists; initViews wires the three buttons to this fragment's
 * onClick and sets their enabled state from the account's current autonym class. The advanced
 * (class 5) path also checks NFC and may send the user to the system NFC settings instead of
 * moving on.
 */
package unnamed;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class AutonymClassFragment extends BaseFragment implements View.OnClickListener {

    private Button     buttonMiddle;
    private Button     buttonAdvanced;
    private Button     buttonJunior;
    /**
     * Set in onCreate and then by each EventBus post; the subscriber stores even a null value but
     * only refreshes the buttons for a non-null one, and updateButtonStates reads this user's
     * account.
     */
    private NaturalUser user;
    /**
     * Held only so onDestroy can dispose it.
     */
    private Disposable  subscription;

    @Override public final void onClick(View v) {
        int id          = v.getId();
        UserType lastLoginType = LoginPrefs.getLastLoginType();
        // The transaction and its target fragment are built before the clicked button is checked,
        // so every click creates them, even one that ends in a toast or in the settings screen;
        // the token serial number ties the next screen to the current login.
        Transaction realManTransaction    = Transaction.create(lastLoginType, 7);
        realManTransaction.tokenSno = LoginPrefs.getToken().getTokenSNO();
        NatureRealManFragment realManFragment     = NatureRealManFragment.newInstance(realManTransaction);

        if (id == R.id.tacsdk_autonym_class_junior) {
            realManTransaction.setTargetAutonymClass(AutonymClass.CLASS_3);
            pushFragment(realManFragment);
        } else if (id == R.id.tacsdk_autonym_class_middle) {
            realManTransaction.setTargetAutonymClass(AutonymClass.CLASS_4);
            pushFragment(realManFragment);
        } else if (id == R.id.tacsdk_autonym_class_advanced) {
            // Class 5 needs NFC: a device without it gets a toast and stays here, a device with
            // NFC switched off gets a hint and the system NFC settings, and only an enabled
            // adapter lets the flow go on.
            if (!AppUtils.isNfcSupported(getContext())) {
                Toast.makeText(getContext(), R.string.tacsdk_autonym_fail_no_nfc, Toast.LENGTH_SHORT).show();
            } else if (!NfcAdapter.getDefaultAdapter(getContext()).isEnabled()) {
                Toast.makeText(getContext(), R.string.tacsdk_autonym_enable_nfc, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                realManTransaction.setTargetAutonymClass(AutonymClass.CLASS_5);
                pushFragment(realManFragment);
            }
        }
    }

    /**
     * Runs before the view exists, so user is already loaded when initViews first calls
     * updateButtonStates.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = LoginPrefs.getNaturalUser();

        // Keeps the button states current when a newer user is posted; the subscription ends with
        // this fragment (onDestroy) or its activity, whichever goes first.
        subscription = EventBus.observe(NaturalUser.class)
                               .compose(LifecycleTransformer.forActivity(getActivity()).transformer())
                               .subscribe(new Consumer<NaturalUser>() {
                                   @Override public final void accept(NaturalUser user) throws Exception {
                                       AutonymClassFragment.this.user = user;
                                       if (AutonymClassFragment.this.user != null) {
                                           updateButtonStates();
                                       }
                                   }
                               });
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Ends the EventBus subscription with the fragment, so a later post cannot reach
        // updateButtonStates on buttons that belong to a destroyed view.
        subscription.dispose();
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_autonym_class, container, false);
    }

    /**
     * Called from BaseFragment.onViewCreated, so getView is non-null here and findView can resolve
     * the buttons; all three share this fragment as listener and onClick tells them apart by view
     * id.
     */
    @Override protected final void initViews() {
        super.initViews();

        buttonJunior = findView(R.id.tacsdk_autonym_class_junior);
        buttonMiddle = findView(R.id.tacsdk_autonym_class_middle);
        buttonAdvanced = findView(R.id.tacsdk_autonym_class_advanced);

        buttonJunior.setOnClickListener(this);
        buttonMiddle.setOnClickListener(this);
        buttonAdvanced.setOnClickListener(this);

        // Sets the first state from the user loaded in onCreate; later changes come only through
        // the EventBus subscriber.
        updateButtonStates();
    }

    private void updateButtonStates() {
        // Each button's enabled state is the result of calling lt on the account's current class
        // with that button's own target class, so the three can differ for one account.
        AutonymClass autonymClass = user.getAccount().getAutonym();

        buttonJunior.setEnabled(autonymClass.lt(AutonymClass.CLASS_3));
        buttonMiddle.setEnabled(autonymClass.lt(AutonymClass.CLASS_4));
        buttonAdvanced.setEnabled(autonymClass.lt(AutonymClass.CLASS_5));
    }
}
