/*
 * Shows the corporations stored in LoginPrefs, either the user's own (type 1) or proxy ones (type
 * 2), chosen by the "list_type" argument set by the factory methods. onCreate picks the list, and
 * initViews sets the title and attaches CorpAdapter, which reads the fragment's corps field
 * directly. Tapping a row loads that corporation's user over RPC and shows it in a detail dialog.
 * In proxy lists each row also shows a switch action that asks for confirmation and passes the
 * choice to ConfirmSwitchListener.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.MyCorp;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import gov.valbenix.iam.tacsdk.widget.SwipeLayout;

import io.reactivex.Observable;

import java.util.List;

public final class CorpListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private List<MyCorp> corps;
    private int          listType;
    private ListView     listView;

    /**
     * Requests the corporation user by token serial and the corporation's certificate key; the
     * reply passes through CorpTypeLoader before the observer builds and shows the detail dialog
     * on success.
     */
    private void fetchCorpUser(MyCorp corp) {
        Observable request = RpcClient.sdkService.corpGetCorpUser(LoginPrefs.getToken()
                                                                    .getTokenSNO(),
                                                          corp.getCertificateKey());
        request.flatMap(new CorpTypeLoader(this))
               .compose(RpcClient.fragmentTransformer(this))
               .subscribe(new MsgObserver<CorpUser>() {
                    @Override
                    public final void onSuccess(CorpUser data) {
                        // Inflated with no parent, since the view only becomes the dialog's custom
                        // content.
                        View view = getLayoutInflater().inflate(R.layout.tacsdk_dlg_corp_detail, null);

                        InfoItemView username = view.findViewById(R.id.tacsdk_corporation_username);
                        InfoItemView name = view.findViewById(R.id.tacsdk_corporation_name);
                        InfoItemView type = view.findViewById(R.id.tacsdk_corporation_type);
                        InfoItemView creditCode = view.findViewById(R.id.tacsdk_corporation_credit_code);
                        InfoItemView legalUsername = view.findViewById(R.id.tacsdk_corporation_legal_username);

                        username.setValue(data.getAccount().getLoginNo());
                        name.setValue(data.getAccount().getName());
                        // The type label is looked up in the stored corp-type table by the
                        // account's type code, not shown raw.
                        type.setValue(LoginPrefs.getCorpType()
                                                .get(data.getAccount().getType()));
                        creditCode.setValue(data.getAccount().getCreditNo());
                        legalUsername.setValue(data.getAccount().getLegalName());

                        new Dialogs.AlertDialog2.Builder(getContext())
                                .setTitle(R.string.tacsdk_corp_detail)
                                .setCustomView(view)
                                .setPositiveButton(R.string.tacsdk_ok,
                                                   new DismissListener(CorpListFragment.this))
                                .dialog.show();
                    }
                });
    }

    public static CorpListFragment newMyCorpsInstance() {
        return newInstance(1);
    }

    // list type 1: own corporations, 2: proxy corporations
    private static CorpListFragment newInstance(int listType) {
        // Stores the list type in the arguments so it outlives a recreated fragment; onCreate
        // reads it back.
        CorpListFragment fragment = new CorpListFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    public static CorpListFragment newProxyCorpsInstance() {
        return newInstance(2);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // A list type other than 1 or 2 leaves the title unchanged and, from onCreate, leaves
        // corps null.
        if (listType == 1) {
            setTitle(getString(R.string.tacsdk_my_corps));
        } else if (listType == 2) {
            setTitle(getString(R.string.tacsdk_my_proxy_corps));
        }

        listView = findView(R.id.tacsdk_corp_list);

        CorpAdapter adapter = new CorpAdapter();
        listView.setAdapter(adapter);
        // The empty view shows whenever getCount is 0, including the case where corps is null.
        listView.setEmptyView(findView(android.R.id.empty));

        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, so the fragment must be created through one of the
        // factory methods.
        listType = getArguments().getInt("list_type");
        if (listType == 1) {
            corps = LoginPrefs.getMyCorps();
        } else if (listType == 2) {
            corps = LoginPrefs.getMyProxyCorps();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_corp_list, container, false);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the corporation from the list's adapter at the tapped position rather than from
        // the row's tag.
        MyCorp corp = (MyCorp) listView.getItemAtPosition(position);
        fetchCorpUser(corp);
    }

    final class CorpAdapter extends BaseAdapter {
        @Override public final  int    getCount()                   {
            // A null list is shown as empty instead of failing.
            if (corps == null) {
                return 0;
            }
            return corps.size();
        }
        @Override public final  Object getItem(int position)        {
            return corps.get(position);
        }
        @Override public final  long   getItemId(int position)      {
            // The position doubles as the item id, as the list has no other stable key.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Switch visibility is set only when a row is first inflated; listType never changes
            // inside one fragment, so recycled rows keep the right setting.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tacsdk_corp_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                holder.switchView.setVisibility(listType == 2 ? View.VISIBLE : View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Assumes the item layout's root is a SwipeLayout whose first child is the row
            // content; the listeners are rebuilt on every bind so they close the swipe of the view
            // being bound.
            final SwipeLayout swipeLayout = (SwipeLayout) convertView;
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    swipeLayout.close();
                    // Reads the corporation from the tag set at the end of this bind rather than a
                    // captured position, so a recycled row acts on the item it now shows.
                    final MyCorp corp = (MyCorp) v.getTag();
                    final String  msg  = getString(R.string.tacsdk_corp_switch_cofirm_msg, corp.getCorpName());
                    new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_corp_switch)
                            .setMessage(msg)
                            .setPositiveButton(R.string.tacsdk_ok, new ConfirmSwitchListener(CorpListFragment.this, corp))
                            .setNegativeButton(R.string.tacsdk_cancel, new CancelListener(CorpListFragment.this))
                            .dialog
                            .show();
                }
            });
            ViewGroup viewGroup = (ViewGroup) convertView;
            viewGroup.getChildAt(0).setTag(getItem(position));
            viewGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    MyCorp corp = (MyCorp) v.getTag();
                    CorpUser user = LoginPrefs.getCorpUser();
                    // Tapping the corporation already in use, where the stored corp user's credit
                    // number equals this certificate serial, shows a toast and sends no request;
                    // TextUtils.equals also counts two nulls as equal.
                    if (TextUtils.equals(user.getAccount().getCreditNo(), corp.getCertificateSno())) {
                        Toast.makeText(getContext(), R.string.tacsdk_corp_same, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    fetchCorpUser(corp);
                }
            });
            MyCorp corp = (MyCorp) getItem(position);
            holder.nameView.setText(corp.getCorpName());
            holder.certView.setText(corp.getCertificateSno());
            holder.legalView.setText(corp.getLegalUserName());
            // The switch listener above reads this tag, so it must be refreshed on every bind.
            holder.switchView.setTag(corp);
            return convertView;
        }

        /**
         * Caches the four lookups once per inflated row so recycled rows skip findViewById.
         */
        final class ViewHolder {
            TextView nameView;
            TextView certView;
            TextView legalView;
            TextView switchView;

            ViewHolder(View itemView) {
                switchView = itemView.findViewById(R.id.tacsdk_switch);
                nameView = itemView.findViewById(R.id.tacsdk_corporation_name);
                certView = itemView.findViewById(R.id.tacsdk_corp_cert);
                legalView = itemView.findViewById(R.id.tacsdk_corp_legal);
            }
        }
    }
}
