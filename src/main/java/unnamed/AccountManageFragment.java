/*
 * Shows the account-management screen for a natural-person user, reusing the profile screen it
 * extends but with the back button hidden. While initViews runs and the saved user's autonym class
 * is below CLASS_4, it shows a toast once per process and pushes NatureRealManFragment with a
 * transaction targeting CLASS_4. Tapping the mobile item opens ModifyPhoneFragment, and other
 * clicks go to the parent. The fragment is a TacSdk status listener from onCreate until onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import gov.valbenix.gs.R;
import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.AutonymClass;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

public class AccountManageFragment extends NaturalProfileFragment implements TacSdk.OnStatusChangedListener
{
    /**
     * Static, so it outlives this fragment instance. It is cleared only when a prompt is shown, so
     * the prompt appears at most once per process. While the user is already at CLASS_4 or above
     * it stays true, and the check repeats on every initViews.
     */
    private static boolean autonymPromptPending = true;

    public AccountManageFragment()
    {
    }

    @Override
    public final void initViews()
    {
        super.initViews();
        titlebar.setShowBack(false);
        setTitle(getString(R.string.samr_account_manage));
        NaturalUser user = LoginPrefs.getNaturalUser();
        if(autonymPromptPending)
        {
            AutonymClass autonym = user.getAccount().getAutonym();
            if(autonym.lt(AutonymClass.CLASS_4))
            {
                autonymPromptPending = false;
                Toast.makeText(getContext(), R.string.samr_autonym_class4_pls, Toast.LENGTH_SHORT).show();

                UserType userType = LoginPrefs.getLastLoginType();
                Transaction transaction = Transaction.create(userType, 7);
                transaction.tokenSno = LoginPrefs.getToken().getTokenSNO();

                BaseFragment fragment = NatureRealManFragment.newInstance(transaction);
                transaction.setTargetAutonymClass(AutonymClass.CLASS_4);

                pushFragment(fragment);
            }
        }

    }

    @Override
    public final void refreshProfile()
    {
        // Opens the SDK login activity instead of reloading data in place.
        TacSdk.openLoginActivity(getActivity());
    }

    @Override
    public void onClick(View v)
    {
        // With no saved token there is no session to act on, so the host activity closes instead
        // of handling the click.
        if(LoginPrefs.getToken() == null)
        {
            activity.finish();
            return;
        }

        int id = v.getId();
        if(id == R.id.tacsdk_mobile)
        {
            BaseFragment fragment = new ModifyPhoneFragment();
            Transaction transaction = Transaction.create(UserType.NATURE, 5);
            // The current masked mobile travels in the transaction; ModifyPhoneFragment shows it
            // as its hint text.
            transaction.mobile = LoginPrefs.getNaturalUser().getAccount().getMobileSec();
            fragment.setTransaction(transaction);
            pushFragment(fragment);
        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        TacSdk.addOnStatusChangedListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Paired with the registration in onCreate, so the static TacSdk listener list does not
        // keep a destroyed fragment.
        TacSdk.removeOnStatusChangedListener(this);
    }
}
