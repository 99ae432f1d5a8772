/*
 * Shows the logged-in corporation's profile and sends each row's tap to the matching screen or
 * server call. onCreate reads the cached account, agent, login mode and token from LoginPrefs,
 * then asks the server for fresh corporation info. initViews binds the rows, shows or hides them
 * by login mode, and fills them through refreshInfo. refreshInfo also runs when the server reply
 * arrives, because that reply can come before or after the views exist. onClick either pushes a
 * fragment carrying a Transaction, or calls the server and caches the result in prefs before
 * navigating. The title-bar scan button returns through onActivityResult under request code 32.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.rpc.msg.Agenter;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import gov.valbenix.iam.third.zxing.CaptureActivity;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class CorpProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both are replaced on every successful corpGetInfo reply; agenter may be null, which
     * isAgenterLogin checks before any agent field is read.
     */
    CorpAccount account;
    Agenter agenter;
    /**
     * Null when no mode is stored; then no branch in initViews runs, rows keep their layout
     * visibility, and isAgenterLogin is false, so account values are shown.
     */
    private AuthType loginMode;
    /**
     * Read once here and used only for the login-type check in initViews; every server call
     * re-reads LoginPrefs.getToken() instead.
     */
    private Token token;

    private InfoItemView loginNameItem;
    private InfoItemView mobileItem;
    private InfoItemView corpUsernameItem;
    private InfoItemView corpNameItem;
    private InfoItemView creditCodeItem;
    private InfoItemView corpTypeItem;
    private InfoItemView legalUsernameItem;
    private InfoItemView legalIdcardItem;
    private InfoItemView corpOperatorItem;
    private InfoItemView myCorpsItem;
    private InfoItemView proxyCorpsItem;
    private InfoItemView modifyPasswordItem;
    private View logoutView;

    public static CorpProfileFragment newInstance() {
        return new CorpProfileFragment();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields must be set here, before initViews, because refreshInfo dereferences account
        // unconditionally.
        account = LoginPrefs.getCorpUser().getAccount();
        agenter = LoginPrefs.getCorpUser().getAgenter();

        String loginModeStr = LoginPrefs.prefs.getString("corp_login_mode", null);
        // AuthType.valueOf throws IllegalArgumentException if the stored text names no constant;
        // for example, "CORP_AGENTER" maps to AuthType.CORP_AGENTER.
        loginMode = TextUtils.isEmpty(loginModeStr) ? null : AuthType.valueOf(loginModeStr);
        token = LoginPrefs.getToken();

        // 重新获取最新法人信息
        RpcClient.sdkService
                .corpGetInfo(LoginPrefs.getToken().getTokenSNO())
                .compose(RpcClient.fragmentTransformer(this))
                .subscribe(new MsgObserver() {
                    @Override
                    public void onSuccess(Object msg) {
                        // Save first, then re-read through LoginPrefs, so the fields and the
                        // stored user stay the same object. refreshInfo runs here, once the views
                        // exist, as well as in initViews because this reply may come before or
                        // after them.
                        LoginPrefs.saveCorpUser((CorpUser) msg);
                        account = LoginPrefs.getCorpUser().getAccount();
                        agenter = LoginPrefs.getCorpUser().getAgenter();
                        // loginNameItem is assigned in initViews, so a non-null value means the
                        // rows are bound and can be filled.
                        if (loginNameItem != null) {
                            refreshInfo();
                        }
                    }
                });
    }

    /**
     * True only in agent or natural-person mode with an agent present; for example, CORP_NATURE
     * with a null agenter falls back to the legal person's fields from account.
     */
    private boolean isAgenterLogin() {
        return (loginMode == AuthType.CORP_AGENTER || loginMode == AuthType.CORP_NATURE) && agenter != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection ConstantConditions
        return inflater.inflate(R.layout.tacsdk_fragment_corporation_profile, container, false);
    }

    /**
     * The first three rows switch between agent and legal-person values; the remaining rows always
     * come from account, whatever the login mode.
     */
    final void refreshInfo() {
        loginNameItem.setValue(isAgenterLogin() ? agenter.getNameSec() : account.getLegalNameSec());
        corpUsernameItem.setValue(isAgenterLogin() ? agenter.getLoginNoSec() : account.getLoginNoSec());
        mobileItem.setValue(isAgenterLogin() ? agenter.getMobileSec() : account.getLegalMobileSec());
        corpNameItem.setValue(account.getName());
        creditCodeItem.setValue(account.getCreditNo());
        // Shows the display text that the map from LoginPrefs.getCorpType() holds for the
        // account's type code, rather than the raw code.
        corpTypeItem.setValue(LoginPrefs.getCorpType().get(account.getType()));
        legalUsernameItem.setValue(account.getLegalNameSec());
        legalIdcardItem.setValue(account.getLegalCertNoSec());
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void initViews() {
        super.initViews();
        loginNameItem = findView(R.id.tacsdk_login_name);
        corpUsernameItem = findView(R.id.tacsdk_corporation_username);
        mobileItem = findView(R.id.tacsdk_mobile);
        corpNameItem = findView(R.id.tacsdk_corporation_name);
        creditCodeItem = findView(R.id.tacsdk_corporation_credit_code);
        corpTypeItem = findView(R.id.tacsdk_corporation_type);
        legalUsernameItem = findView(R.id.tacsdk_corporation_legal_username);
        legalIdcardItem = findView(R.id.tacsdk_corporation_legal_idcard);
        // The mobile row is clickable in every login mode; onClick opens the phone-change screen
        // for it.
        mobileItem.setOnClickListener(this);

        myCorpsItem = findView(R.id.tacsdk_my_corps);
        proxyCorpsItem = findView(R.id.tacsdk_my_proxy_corps);
        corpOperatorItem = findView(R.id.tacsdk_corp_operator);
        myCorpsItem.setOnClickListener(this);
        proxyCorpsItem.setOnClickListener(this);
        corpOperatorItem.setOnClickListener(this);

        // Each mode shows a different set of rows; rows not touched in a branch keep the
        // visibility set in the layout.
        if (loginMode == AuthType.CORP_PRIME) {
            // The login type is compared with "AU09" ignoring case; a match hides the operator
            // row, and any other value shows it.
            if ("AU09".equalsIgnoreCase(token.getLoginType())) {
                corpOperatorItem.setVisibility(View.GONE);
            } else {
                corpOperatorItem.setVisibility(View.VISIBLE);
            }

            // 法人登陆没有这个选项空着
            proxyCorpsItem.setVisibility(View.GONE);

            mobileItem.setShowDivider(true);
        } else if (loginMode == AuthType.CORP_AGENTER) {
            corpOperatorItem.setVisibility(View.GONE);
            proxyCorpsItem.setVisibility(View.GONE);
            mobileItem.setShowDivider(false);
            // Both agent-style modes hide the legal person's ID card row, and they differ only in
            // whether the proxy-corporation row is shown.
            legalIdcardItem.setVisibility(View.GONE);
        } else if (loginMode == AuthType.CORP_NATURE) {
            corpOperatorItem.setVisibility(View.GONE);
            proxyCorpsItem.setVisibility(View.VISIBLE);
            mobileItem.setShowDivider(false);
            legalIdcardItem.setVisibility(View.GONE);
        }

        modifyPasswordItem = findView(R.id.tacsdk_modify_password);
        logoutView = findView(R.id.tacsdk_logout);
        modifyPasswordItem.setOnClickListener(this);
        // Only logout and the scan menu go through ClickUtils.debounce; the other rows use this
        // fragment as their listener directly.
        logoutView.setOnClickListener(ClickUtils.debounce(this));

        ImageView menu = titlebar.getMenu();
        if (UiConf.isShowQrinfoScan()) {
            menu.setOnClickListener(ClickUtils.debounce(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 32 must match the check in onActivityResult, or the scan result
                    // is ignored.
                    startActivityForResult(new Intent(getContext(), CaptureActivity.class), 32);
                }
            }));
        } else {
            menu.setVisibility(View.GONE);
        }

        // Runs last because it writes to every bound row, and any row still null would throw.
        refreshInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or any other request code, is ignored.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            String content = CaptureActivity.getScanResult(data);

            // The raw scan text travels in qrInfo to QrConfirmFragment, which receives the whole
            // transaction.
            Transaction txn = Transaction.create(UserType.CORPORATION, 14);
            txn.qrInfo = content;

            QrConfirmFragment fragment = new QrConfirmFragment();
            fragment.setTransaction(txn);
            pushFragment(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id matching no branch does nothing.
        int id = v.getId();
        if (id == R.id.tacsdk_modify_password) {
            Transaction txn = Transaction.create(UserType.CORPORATION, 6);
            // Uses the account's login number even in agent mode, and re-reads the token at tap
            // time.
            txn.loginNumber = account.getLoginNo();
            txn.tokenSno = LoginPrefs.getToken().getTokenSNO();
            ResetPasswordFragment fragment = new ResetPasswordFragment();
            fragment.setTransaction(txn);
            pushFragment(fragment);
        } else if (id == R.id.tacsdk_logout) {
            // Logout goes to the server first; the local logout happens in whichever callback
            // fires.
            RpcClient.sdkService
                    .logout(LoginPrefs.getToken().getTokenSNO())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object msg) throws Exception {
                            // Success and failure end the same way, clearing the local login and
                            // closing the host activity, so the user always leaves even if the
                            // server call fails.
                            LoginManager.getInstance().logout();
                            activity.finish();
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object error) throws Exception {
                            Log.e("CorpPorfileFrg", "logout failed", (Throwable) error);
                            // 失败也退出
                            LoginManager.getInstance().logout();
                            activity.finish();
                        }
                    });
        } else if (id == R.id.tacsdk_my_corps) {
            RpcClient.sdkService
                    .corpGetMyCorps(LoginPrefs.getToken().getTokenSNO())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public void onSuccess(Object msg) {
                            // The returned list is stored as JSON under "my_corps" through
                            // apply(), which updates the in-memory prefs at once, and only then is
                            // the list screen pushed.
                            List list = (List) msg;
                            String json = new Gson().toJson(list);
                            LoginPrefs.putPref("my_corps", json).apply();
                            pushFragment(CorpListFragment.newMyCorpsInstance());
                        }
                    });
        } else if (id == R.id.tacsdk_my_proxy_corps) {
            RpcClient.sdkService
                    .corpGetMyProxyCorps(LoginPrefs.getToken().getTokenSNO())
                    .compose(RpcClient.fragmentTransformer(this))
                    .subscribe(new MsgObserver() {
                        @Override
                        public void onSuccess(Object msg) {
                            List list = (List) msg;
                            String json = new Gson().toJson(list);
                            // Same flow as the my-corps row, but stored under "my_proxy_corps";
                            // this row is shown only in natural-person mode.
                            LoginPrefs.putPref("my_proxy_corps", json).apply();
                            pushFragment(CorpListFragment.newProxyCorpsInstance());
                        }
                    });
        } else if (id == R.id.tacsdk_corp_operator) {
            // The operator row opens the agent list without a server call from here; it is visible
            // only in corporation-prime mode and only when the login type is not "AU09".
            pushFragment(AgenterListFragment.newInstance());
        } else if (id == R.id.tacsdk_mobile) {
            ModifyPhoneFragment2 fragment = new ModifyPhoneFragment2();
            Transaction txn = Transaction.create(UserType.CORPORATION, 5);
            // Uses the same choice as the mobile row in refreshInfo, so the edit screen starts
            // from the number that was displayed.
            txn.mobile = isAgenterLogin() ? agenter.getMobileSec() : account.getLegalMobileSec();
            fragment.setTransaction(txn);
            pushFragment(fragment);
        }
    }
}
