/*
 * Shows the outcome of a transaction: an icon, a message, a status text and a "next" button, all
 * taken from the arguments that newInstance packs. The optional follow-up intent is kept in
 * nextIntent. Leaving the page either finishes the host activity and launches that intent, or
 * falls back to the base back handling. For transaction type 17, the next button first logs in
 * again with the transaction's login number and password, choosing natural-person or corporate
 * login. It then finishes and launches the next intent whether that login succeeds or fails.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

/**
 * TAC 结果页
 */
public final class ResultFragment extends BaseFragment implements View.OnClickListener {

    private boolean success;
    Intent nextIntent;

    /**
     * Stores each value under a fixed key that initViews reads back. intent and nextText may be
     * null, and a null intent means there is nowhere to go next.
     */
    public static ResultFragment newInstance(boolean success, String title, String msg, Intent intent,
                                             String nextText) {
        ResultFragment result = new ResultFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_succ", success);
        args.putString("arg_title", title);
        args.putString("arg_msg", msg);
        args.putParcelable("arg_intent", intent);
        args.putString("arg_next", nextText);
        result.setArguments(args);

        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_result, container, false);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance or otherwise have arguments set before its views are initialised.
        nextIntent = getArguments().getParcelable("arg_intent");
        success = getArguments().getBoolean("arg_succ");

        String msg = getArguments().getString("arg_msg");
        String nextText = getArguments().getString("arg_next");

        int icon = success ? R.drawable.ic_tacsdk_result_success :
                R.drawable.ic_tacsdk_result_failure;
        ((ImageView) findView(R.id.tacsdk_result_icon)).setImageResource(icon);

        ((TextView) findView(R.id.tacsdk_result_text)).setText(msg);

        int statusTextId = success ? R.string.tacsdk_result_status_succ :
                R.string.tacsdk_result_status_fail;
        ((TextView) findView(R.id.tacsdk_result_status_text)).setText(statusTextId);

        Button nextButton = findView(R.id.tacsdk_next);
        nextButton.setText(nextText);
        // Debounced so that quick repeated taps within one second start at most one login or
        // launch.
        nextButton.setOnClickListener(ClickUtils.debounce(this));

        setTitle(getArguments().getString("arg_title"));
    }

    @Override
    public final void onBackClick() {
        // A successful result with a next intent makes back behave like the next button's launch
        // path. A failed result, or one with no intent, uses the default back handling.
        if (success && nextIntent != null) {
            finishAndLaunchNext();
        } else {
            super.onBackClick();
        }
    }

    /**
     * Finishes the host activity before starting the next intent, so the result page is gone once
     * the next screen opens.
     */
    private void finishAndLaunchNext() {
        activity.finish();
        if (nextIntent != null) {
            startActivity(nextIntent);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.tacsdk_next) {
            // 类型为17时，点击下一步后再按自然人或法人登录一次
            int type = transaction.type;

            // Type 17 logs in again before moving on. A failed login still shows the error toast
            // through super.onError and then leaves the page the same way as a successful one.
            if (type == 17) {
                LoginPresenter presenter = new LoginPresenter(this);
                if (transaction.isNature()) {
                    presenter.passwordLogin(transaction.loginNumber, transaction.password,
                            new MsgObserver<LoginUser<NaturalUser>>() {
                                @Override
                                public void onSuccess(LoginUser<NaturalUser> loginUser) {
                                    // Records the natural-person session with the password auth
                                    // type and the transaction's login number before the page
                                    // closes.
                                    LoginManager.getInstance().onNaturalLogin(AuthType.PASSWORD, loginUser,
                                            ResultFragment.this.transaction.loginNumber);
                                    activity.finish();
                                    if (nextIntent != null) {
                                        startActivity(nextIntent);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    activity.finish();
                                    if (nextIntent != null) {
                                        startActivity(nextIntent);
                                    }
                                }
                            });
                } else {
                    presenter.corpLogin(transaction.loginNumber, transaction.password,
                            new MsgObserver<LoginUser<CorpUser>>() {
                                @Override
                                public void onSuccess(LoginUser<CorpUser> loginUser) {
                                    // Same steps as the natural-person branch, but the session is
                                    // recorded as a corporate login.
                                    LoginManager.getInstance().onCorpLogin(AuthType.PASSWORD, loginUser,
                                            ResultFragment.this.transaction.loginNumber);
                                    activity.finish();
                                    if (nextIntent != null) {
                                        startActivity(nextIntent);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    activity.finish();
                                    if (nextIntent != null) {
                                        startActivity(nextIntent);
                                    }
                                }
                            });
                }
            } else {
                // With no next intent, only types 7, 10 and 3 close the page. Because nextIntent
                // is null, onBackClick goes straight to the base back handling. Any other type
                // leaves the button doing nothing.
                if (nextIntent == null) {
                    if (type == 7) {
                        this.onBackClick();
                    } else if (type == 10) {
                        this.onBackClick();
                    } else if (type == 3) {
                        this.onBackClick();
                    }
                } else {
                    // With a next intent, every type other than 17 finishes the activity and
                    // launches it.
                    finishAndLaunchNext();
                }
            }
        }
    }

}
