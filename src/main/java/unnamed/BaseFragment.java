/*
 * Provides the common base for the SDK's screens: it holds the host activity, a Transaction passed
 * through the arguments under "arg_trans", and the title bar found in the inflated layout. A
 * Transaction is stored with setTransaction before the fragment is shown and read back in onCreate
 * and again in onViewStateRestored. pushFragment and replaceFragment both swap the whole activity
 * content with slide animations and differ only in adding a back stack entry. onViewCreated finds
 * the title bar through its back button, registers for its back clicks and then calls the
 * initViews hook that subclasses override.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.widget.TitlebarView;

public class BaseFragment extends Fragment implements TitlebarView.OnTitlebarBackClickListener {

    /**
     * Captured in onCreate; used for back presses and as the fallback context in getContext.
     */
    protected Activity       activity;
    public    Transaction   transaction;
    public    TitlebarView titlebar;

    /**
     * The generic return lets callers assign straight to a Button or ListView without a cast;
     * getView is null until onCreateView has returned a view, so call this from initViews or
     * later.
     */
    protected final <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    protected void initViews() {
    }

    /**
     * Adds no back stack entry, so Back will not come back to the screen being replaced.
     */
    public final void replaceFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                                      .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.tacsdk_slide_right_in, R.anim.tacsdk_slide_left_out,
                       R.anim.tacsdk_slide_left_in, R.anim.tacsdk_slide_right_out);
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Merges into any existing arguments, so keys such as "list_type" set by a factory survive;
     * call it before the fragment is added, as setArguments is refused once the fragment's state
     * is saved.
     */
    public final void setTransaction(Transaction transaction) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("arg_trans", transaction);
        setArguments(args);
    }

    /**
     * Works only after onViewCreated found a title bar; in a layout without the back button
     * titlebar stays null.
     */
    protected final void setTitle(String title) {
        titlebar.setTitle(title);
    }

    public final void pushFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                                      .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.tacsdk_slide_right_in, R.anim.tacsdk_slide_left_out,
                       R.anim.tacsdk_slide_left_in, R.anim.tacsdk_slide_right_out);
        fragmentTransaction.replace(android.R.id.content, fragment);
        // Naming the entry after the pushed class makes Back pop to the previous screen, played
        // with the last two animations given above.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onBackClick() {
        activity.onBackPressed();
    }

    /**
     * Falls back to the activity captured in onCreate once the fragment no longer has a context,
     * so late callbacks such as dialogs and toasts still get one.
     */
    @Override
    public Context getContext() {
        if (super.getContext() == null) {
            return activity;
        }
        return super.getContext();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            transaction = args.getParcelable("arg_trans");
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new StringBuilder("onViewCreated ").append(this);
        final View backView = view.findViewById(R.id.tacsdk_titlebar_back);
        if (backView != null) {
            // the back button sits two levels below the title bar view
            titlebar = (TitlebarView) backView.getParent().getParent();
            titlebar.addOnTitlebarBackClickListener(this);
        }
        // Runs after the title bar is found, so subclasses can call setTitle inside initViews;
        // without a back button titlebar stays null and setTitle would fail.
        initViews();
    }

    /**
     * Reads the transaction again after a state restore, so the field matches the arguments even
     * when onCreate ran before the restore.
     */
    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            transaction = args.getParcelable("arg_trans");
        }
    }
}
