/*
 * Shows the logged-in user's confirm entries as swipeable rows, lets the user accept or reject
 * entries that are waiting, and opens a detail dialog for a tapped entry. No request sets the rows
 * directly: the first load and each refresh after a decision are posted on the event bus, and the
 * bus subscription made in onCreate writes them into corpConfirms and refreshes the adapter. A
 * decision runs askToConfirm, ConfirmListener, ConfirmRefreshMapper, ConfirmObserver and then
 * comes back through the bus. Detail loading chains CorpTypeLoader so the cached type-name map
 * covers the user's type before the dialog is built.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import gov.valbenix.iam.tacsdk.widget.SwipeLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public final class CorpConfirmListFragment extends BaseFragment implements ListView.OnItemClickListener {

    /**
     * Current rows; null until a list arrives from the bus, which the adapter reports as zero
     * rows.
     */
    private List<CorpConfirm> corpConfirms;
    /**
     * Handle of the event-bus subscription made in onCreate.
     */
    private Disposable subscription;
    private ListView listView;

    public static CorpConfirmListFragment newInstance() {
        return new CorpConfirmListFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findView(R.id.tacsdk_list);
        // While getCount is 0, including before the first load arrives, the list shows this empty
        // view instead.
        listView.setEmptyView(findView(android.R.id.empty));
        listView.setOnItemClickListener(this);
        // The adapter comes from its field initializer at construction, so it already exists when
        // the views are built.
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed confirm lists arrive through the event bus and replace the adapter data
        subscription = EventBus.observe(List.class)
                .compose(LifecycleTransformer.forActivity(getActivity()).transformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) throws Exception {
                        // Each list received replaces the rows wholesale rather than merging with
                        // them.
                        corpConfirms = list;
                        adapter.notifyDataSetChanged();
                    }
                });
        // Subscribing to the bus above before this fetch starts lets the list posted by
        // ListLoadObserver reach this page.
        RpcClient.sdkService.natureGetCorpConfirmList(LoginPrefs.getToken().getTokenSNO())
                .compose(RpcClient.<List<CorpConfirm>>fragmentTransformer(this))
                .subscribe(new ListLoadObserver(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus subscription ends with this page, not only with its activity.
        subscription.dispose();
    }

    /**
     * Fetches the corp user behind an entry's certificate key, makes sure the type-name cache
     * knows that user's type, then shows the account fields in a dialog.
     */
    private void loadCorpDetail(CorpConfirm corpConfirm) {
        RpcClient.sdkService.corpGetCorpUser(LoginPrefs.getToken().getTokenSNO(),
                        corpConfirm.getCertificateKey())
                .flatMap(new CorpTypeLoader(this))
                .compose(RpcClient.<CorpUser>fragmentTransformer(this))
                .subscribe(new MsgObserver<CorpUser>() {
                    @Override
                    public void onSuccess(CorpUser data) {
                        // Inflated without a parent because the dialog's custom view slot will
                        // hold it.
                        View view = getLayoutInflater().inflate(R.layout.tacsdk_dlg_corp_detail, null);
                        InfoItemView corpUsername = view.findViewById(R.id.tacsdk_corporation_username);
                        InfoItemView corpName = view.findViewById(R.id.tacsdk_corporation_name);
                        InfoItemView corpType = view.findViewById(R.id.tacsdk_corporation_type);
                        InfoItemView corpCreditCode = view.findViewById(R.id.tacsdk_corporation_credit_code);
                        InfoItemView corpLegalUsername = view.findViewById(R.id.tacsdk_corporation_legal_username);
                        corpUsername.setValue(data.getAccount().getLoginNo());
                        corpName.setValue(data.getAccount().getName());
                        // Shows the type name rather than its code; CorpTypeLoader has already
                        // made the cache cover this code or failed the chain.
                        corpType.setValue(LoginPrefs.getCorpType().get(data.getAccount().getType()));
                        corpCreditCode.setValue(data.getAccount().getCreditNo());
                        corpLegalUsername.setValue(data.getAccount().getLegalName());
                        new Dialogs.AlertDialog2.Builder(getContext())
                                .setTitle(R.string.tacsdk_corp_detail)
                                .setCustomView(view)
                                .setPositiveButton(R.string.tacsdk_ok, new CancelListener(CorpConfirmListFragment.this))
                                .dialog.show();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_agenter_corp_list, container, false);
    }

    /**
     * Binds corpConfirms to rows; getCount guards against null, while getItem and getView assume a
     * set list, which holds because the list view only asks for rows while getCount is positive.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return corpConfirms == null ? 0 : corpConfirms.size();
        }

        @Override
        public Object getItem(int position) {
            return corpConfirms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not follow an entry when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder stored in the view tag; recycled rows reuse it and skip
            // the id lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tacsdk_corp_confirm_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row layout's root must be a SwipeLayout, or both this cast and the ViewHolder's
            // fail.
            final SwipeLayout swipeLayout = (SwipeLayout) convertView;

            CorpConfirm corpConfirm = corpConfirms.get(position);
            holder.corpName.setText(corpConfirm.getCorpName());
            holder.certificateSno.setText(corpConfirm.getCertificateSno());
            // Entries go into view tags so the click handlers read the entry bound at click time,
            // even after the view is recycled for another position.
            holder.corpContainer.setTag(corpConfirm);

            AuthStatus authStatus = corpConfirm.getBindStatus();
            // A missing bind status shows as blank text.
            holder.statusText.setText(authStatus == null ? "" : authStatus.label);

            holder.acceptButton.setTag(corpConfirm);
            holder.rejectButton.setTag(corpConfirm);

            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe panel closes first, so it shuts whether or not the entry can be
                    // decided.
                    swipeLayout.close();
                    CorpConfirm corpConfirm = (CorpConfirm) view.getTag();
                    AuthStatus authStatus = corpConfirm.getBindStatus();
                    // Only WAIT_CONFIRM entries may be decided; a null or any other status gets a
                    // toast instead of a prompt.
                    if (authStatus == null || (authStatus != AuthStatus.WAIT_CONFIRM)) {
                        Toast.makeText(CorpConfirmListFragment.this.getContext(), R.string.tacsdk_agenter_can_not_confirm, Toast.LENGTH_SHORT).show();
                    } else {
                        askToConfirm(corpConfirm, true);
                    }
                }
            });
            // Same check as accept, but passes false so the prompt and the request mean reject.
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeLayout.close();
                    CorpConfirm corpConfirm = (CorpConfirm) view.getTag();
                    AuthStatus authStatus = corpConfirm.getBindStatus();
                    if (authStatus == null || (authStatus != AuthStatus.WAIT_CONFIRM)) {
                        Toast.makeText(CorpConfirmListFragment.this.getContext(), R.string.tacsdk_agenter_can_not_confirm, Toast.LENGTH_SHORT).show();
                    } else {
                        askToConfirm(corpConfirm, false);
                    }
                }
            });
            // Tapping the entry area opens the same detail dialog as onItemClick.
            holder.corpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CorpConfirm corpConfirm = (CorpConfirm) view.getTag();
                    loadCorpDetail(corpConfirm);
                }
            });
            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows exist only while corpConfirms is non-null, so this lookup has a list to read.
        CorpConfirm corpConfirm = corpConfirms.get(position);
        loadCorpDetail(corpConfirm);
    }

    /**
     * Asks the user to confirm a decision, naming the entry by its certificate number; only OK
     * starts the request through ConfirmListener, while Cancel just closes.
     */
    private void askToConfirm(final CorpConfirm corpConfirm, boolean accept) {
        String message = getString(accept ? R.string.tacsdk_agenter_accept_confirm : R.string.tacsdk_agenter_reject_confirm, corpConfirm.getCertificateSno());
        new Dialogs.AlertDialog2.Builder(getContext())
                .setTitle(R.string.tacsdk_corp_agenter_confirm)
                .setMessage(message)
                .setNegativeButton(R.string.tacsdk_cancel, new DismissListener(this))
                .setPositiveButton(R.string.tacsdk_ok, new ConfirmListener(this, corpConfirm, accept))
                .dialog.show();
    }

    /**
     * Caches a row's child views, all found inside the row's SwipeLayout root.
     */
    final static class ViewHolder {
        TextView corpName;
        TextView certificateSno;
        private TextView legalName;
        TextView statusText;
        TextView acceptButton;
        TextView rejectButton;

        ViewGroup corpContainer;

        private SwipeLayout swipeLayout;

        ViewHolder(View view) {
            // Must be assigned first, because findView searches inside swipeLayout and the lookups
            // below would otherwise hit null.
            swipeLayout = (SwipeLayout) view;
            corpContainer = findView(R.id.tacsdk_corp);
            corpName = findView(R.id.tacsdk_corp_name);
            certificateSno = findView(R.id.tacsdk_corp_cert);
            legalName = findView(R.id.tacsdk_corp_legal);
            statusText = findView(R.id.tacsdk_status);
            acceptButton = findView(R.id.tacsdk_accept);
            rejectButton = findView(R.id.tacsdk_reject);
        }

        private <T extends View> T findView(int id) {
            return swipeLayout.findViewById(id);
        }

    }

}
