/*
 * Shows the corporation's agents in a list and lets each row be deleted, have its password or
 * validity period changed, or have its authorization switched, each through a dialog. Fetched
 * lists reach the screen one way only: they are posted to EventBus, and the bus subscription made
 * in onCreate stores them in agenters and refreshes the adapter. The first load in onCreate takes
 * that path. So does every change except the password one, which runs through refreshFunction to
 * check the reply and fetch the list again. The list therefore shows what the server returns, not
 * local edits. Tapping a row opens a read-only detail dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.Agenter;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.widget.InfoItemEdit;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;
import gov.valbenix.iam.tacsdk.widget.SwipeLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public final class AgenterListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Current rows. This is null until the first list arrives on the bus, and getCount reports
     * that as zero. The field is replaced as a whole on each bus event and is never edited in
     * place.
     */
    private List<Agenter> agenters;
    /**
     * Bus subscription made in onCreate and disposed in onDestroy, so onDestroy relies on onCreate
     * having run.
     */
    private Disposable loadSubscription;

    /**
     * The adapter reads agenters directly, so every reassignment of that field must be followed by
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return agenters == null ? 0 : agenters.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes agenters is non-null, which holds for any position below getCount.
            return agenters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow an agent across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AgenterViewHolder holder;
            // Rows are recycled. A row is inflated and its holder stored as the view tag only when
            // convertView is null; otherwise the holder is read back from that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tacsdk_agenter_list_item, parent, false);
                holder = new AgenterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AgenterViewHolder) convertView.getTag();
            }
            // This cast requires the root of the row layout to be a SwipeLayout. Each action
            // closes it before opening its dialog.
            final SwipeLayout swipeLayout = (SwipeLayout) convertView;
            // Listeners are reattached on every bind and take their Agenter from the clicked
            // view's tag, which is reset further down on each bind. A recycled row therefore acts
            // on the item it now shows, not the one it showed before.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    final Agenter agenter = (Agenter) v.getTag();
                    // The agent's login number fills the format argument of the confirmation
                    // message.
                    String content = getString(R.string.tacsdk_agenter_delete_confirm, agenter.getLoginNo());
                    new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_agenter)
                            .setMessage(content)
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // The delete reply goes through refreshFunction, which
                                    // validates it and fetches the list again. The new list is
                                    // posted to the bus, and the bus subscription updates the
                                    // rows.
                                    RpcClient.sdkService
                                            .corpDeleteAgenter(LoginPrefs.getToken().getTokenSNO(), agenter.getLoginNoKey())
                                            .flatMap(refreshFunction)
                                            .compose(RpcClient.<List<Agenter>>fragmentTransformer(AgenterListFragment.this))
                                            .subscribe(new MsgObserver<List<Agenter>>() {
                                                @Override
                                                public void onSuccess(List<Agenter> msg) {
                                                    EventBus.post(msg);
                                                    dialog.dismiss();
                                                }
                                            });
                                    // The dialog closes as soon as the request starts, without
                                    // waiting for the reply.
                                    dialog.dismiss();
                                }
                            })
                            .dialog
                            .show();
                }
            });
            holder.modifyPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    final Agenter agenter = (Agenter) v.getTag();
                    // Inflated with a null parent because the view is placed in the dialog, not in
                    // the list.
                    View view = getLayoutInflater().inflate(R.layout.tacsdk_dlg_agenter_modify_password, null);
                    final InfoItemEdit passwordEdit = view.findViewById(R.id.tacsdk_password);
                    final Dialogs.AlertDialog2 dialog = new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_agenter)
                            .setCustomView(view)
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // No refetch follows this request, since its reply is
                                    // Msg<Void> and the row shows no field that a password change
                                    // alters.
                                    RpcClient.sdkService
                                            .corpModifyAgenterPassword(LoginPrefs.getToken().getTokenSNO(), agenter.getLoginNoKey(), passwordEdit.getValue())
                                            .compose(RpcClient.fragmentTransformer(AgenterListFragment.this))
                                            .subscribe(new MsgObserver<Void>() {
                                                @Override
                                                public void onSuccess(Void msg) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.dismiss();
                                }
                            })
                            .dialog;
                    dialog.show();

                    // OK follows passwordEdit.isValid() after every edit. The call below sets the
                    // starting state, so OK is disabled from the outset whenever the initial value
                    // is not valid.
                    passwordEdit.setOnValueChangedListener(new InfoItemEdit.OnValueChangedListener() {
                        @Override
                        public void onValueChanged() {
                            dialog.positiveButton.setEnabled(passwordEdit.isValid());
                        }
                    });
                    dialog.positiveButton.setEnabled(passwordEdit.isValid());
                }
            });
            holder.modifyValidityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    final Agenter agenter = (Agenter) v.getTag();
                    View view = getLayoutInflater().inflate(R.layout.tacsdk_dlg_agenter_modify_validity_peroid, null);
                    final InfoItemEdit fromDateEdit = view.findViewById(R.id.tacsdk_from_date);
                    final InfoItemEdit toDateEdit = view.findViewById(R.id.tacsdk_to_date);
                    // Links the two date fields to each other as the start and end of one period.
                    fromDateEdit.setEndInfoItemEdit(toDateEdit);
                    toDateEdit.setStartInfoItemEdit(fromDateEdit);

                    final Dialogs.AlertDialog2 dialog = new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_agenter)
                            .setCustomView(view)
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Sends both dates as entered and then refreshes through
                                    // refreshFunction, so the detail dialog later shows the new
                                    // dates from the refreshed Agenter.
                                    RpcClient.sdkService
                                            .corpModifyAgenterValidityPeroid(LoginPrefs.getToken().getTokenSNO(), agenter.getLoginNoKey(),
                                                    fromDateEdit.getValue(),
                                                    toDateEdit.getValue())
                                            .flatMap(refreshFunction)
                                            .compose(RpcClient.<List<Agenter>>fragmentTransformer(AgenterListFragment.this))
                                            .subscribe(new MsgObserver<List<Agenter>>() {
                                                @Override
                                                public void onSuccess(List<Agenter> msg) {
                                                    // No dismiss here, because the dialog was already
                                                    // closed when the request was sent.
                                                    EventBus.post(msg);
                                                }
                                            });
                                    dialog.dismiss();
                                }
                            })
                            .dialog;
                    dialog.show();
                    // One listener serves both fields, so OK is enabled only while both dates are
                    // valid. The call after the registrations applies the same rule to the
                    // starting values.
                    InfoItemEdit.OnValueChangedListener datesListener = new InfoItemEdit.OnValueChangedListener() {
                        @Override
                        public void onValueChanged() {
                            dialog.positiveButton.setEnabled(fromDateEdit.isValid() && toDateEdit.isValid());
                        }
                    };
                    fromDateEdit.setOnValueChangedListener(datesListener);
                    toDateEdit.setOnValueChangedListener(datesListener);
                    dialog.positiveButton.setEnabled(fromDateEdit.isValid() && toDateEdit.isValid());
                }
            });
            holder.authSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    final Agenter agenter = (Agenter) v.getTag();
                    // The status is read once and captured. The OK handler then acts on the status
                    // the confirmation described, even if the list refreshes while the dialog is
                    // open.
                    final AuthStatus bindStatus = agenter.getBindStatus();
                    // An agent in the NO_NATURAL state gets only a toast, and no dialog or request
                    // follows.
                    if (AuthStatus.NO_NATURAL == bindStatus) {
                        Toast.makeText(getContext(), R.string.tacsdk_no_natural, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int stringId;
                    Object[] formatArgs;
                    // A status that is not unauthorized, or none, is treated as authorized, so
                    // the confirmation offers to unauthorize.
                    if (bindStatus != null && bindStatus.isUnauthorized()) {
                        stringId = R.string.tacsdk_agenter_authorize_confirm;
                        formatArgs = new Object[]{agenter.getLoginNo()};
                    } else {
                        stringId = R.string.tacsdk_agenter_unauthorize_confirm;
                        formatArgs = new Object[]{agenter.getLoginNo()};
                    }
                    String content = getString(stringId, formatArgs);
                    new Dialogs.AlertDialog2.Builder(getContext())
                            .setTitle(R.string.tacsdk_agenter)
                            .setMessage(content)
                            .setNegativeButton(R.string.tacsdk_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Repeats the dialog's test on the captured status. OK
                                    // authorizes when the message offered authorizing and
                                    // unauthorizes otherwise, including when the status is null.
                                    if (bindStatus != null && bindStatus.isUnauthorized()) {
                                        RpcClient.sdkService
                                                .corpAuthorizeAgenter(LoginPrefs.getToken().getTokenSNO(), agenter.getLoginNoKey())
                                                .flatMap(refreshFunction)
                                                .compose(RpcClient.<List<Agenter>>fragmentTransformer(AgenterListFragment.this))
                                                .subscribe(new MsgObserver<List<Agenter>>() {
                                                    @Override
                                                    public void onSuccess(List<Agenter> msg) {
                                                        EventBus.post(msg);
                                                        dialog.dismiss();
                                                    }
                                                });
                                    } else {
                                        RpcClient.sdkService
                                                .corpUnauthorizeAgenter(LoginPrefs.getToken().getTokenSNO(), agenter.getLoginNoKey())
                                                .flatMap(refreshFunction)
                                                .compose(RpcClient.<List<Agenter>>fragmentTransformer(AgenterListFragment.this))
                                                .subscribe(new MsgObserver<List<Agenter>>() {
                                                    @Override
                                                    public void onSuccess(List<Agenter> msg) {
                                                        EventBus.post(msg);
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .dialog
                            .show();
                }
            });
            // A tap on the container and the list's own item click open the same detail dialog.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetail((Agenter) view.getTag());
                }
            });

            // Reads the row's data only after the listeners are set. position stays below
            // agenters.size() because getCount bounds it.
            Agenter agenter = agenters.get(position);
            holder.usernameView.setText(agenter.getLoginNo());
            holder.mobileView.setText(agenter.getMobile());
            holder.natureNameView.setText(agenter.getName());

            holder.deleteButton.setTag(agenter);
            holder.modifyPasswordButton.setTag(agenter);
            holder.modifyValidityButton.setTag(agenter);
            holder.authSwitchButton.setTag(agenter);
            holder.container.setTag(agenter);

            AuthStatus status = agenter.getBindStatus();
            // A null status shows an empty label instead of failing.
            holder.statusView.setText(status == null ? "" : status.label);

            return convertView;
        }
    };

    /**
     * Chained with flatMap after a change request. validate is called on the change reply first;
     * if it throws, flatMap emits an error and nothing is refetched. Otherwise the list is fetched
     * again with the current token.
     */
    Function<Msg<Void>, Observable<Msg<List<Agenter>>>> refreshFunction = new Function<Msg<Void>, Observable<Msg<List<Agenter>>>>() {
        @Override
        public Observable<Msg<List<Agenter>>> apply(Msg<Void> msg) throws Exception {
            msg.validate();
            return RpcClient.sdkService.corpGetAgenters(LoginPrefs.getToken().getTokenSNO());
        }
    };

    /**
     * 显示详情
     */
    private void showDetail(Agenter agenter) {
        // Fills eight read-only items from the Agenter, including the certificate number and dates
        // the row does not show, and presents them in a dialog whose only button closes it.
        View view = getLayoutInflater().inflate(R.layout.tacsdk_dlg_agenter_detail, null);
        InfoItemView usernameItem = view.findViewById(R.id.tacsdk_username);
        InfoItemView nameItem = view.findViewById(R.id.tacsdk_name);
        InfoItemView idcardItem = view.findViewById(R.id.tacsdk_idcard);
        InfoItemView mobileItem = view.findViewById(R.id.tacsdk_mobile);
        InfoItemView idcardFromDateItem = view.findViewById(R.id.tacsdk_idcard_from_date);
        InfoItemView idcardToDateItem = view.findViewById(R.id.tacsdk_idcard_to_date);
        InfoItemView fromDateItem = view.findViewById(R.id.tacsdk_from_date);
        InfoItemView toDateItem = view.findViewById(R.id.tacsdk_to_date);
        usernameItem.setValue(agenter.getLoginNo());
        nameItem.setValue(agenter.getName());
        idcardItem.setValue(agenter.getCert());
        mobileItem.setValue(agenter.getMobile());
        idcardFromDateItem.setValue(agenter.getCertFromDate());
        idcardToDateItem.setValue(agenter.getCertToDate());
        fromDateItem.setValue(agenter.getFromDate());
        toDateItem.setValue(agenter.getToDate());

        new Dialogs.AlertDialog2.Builder(getContext())
                .setTitle(R.string.tacsdk_agenter_detail)
                .setCustomView(view)
                .setPositiveButton(R.string.tacsdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .dialog
                .show();
    }

    public static AgenterListFragment newInstance() {
        return new AgenterListFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The title bar menu pushes NatureRealNameFragment with a Transaction created for
        // UserType.CORPORATION.
        titlebar.getMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(NatureRealNameFragment.newInstance(Transaction.create(UserType.CORPORATION, 10)));
            }
        });
        listView = findView(R.id.tacsdk_list);
        // The empty view shows whenever getCount is zero, including before the first load arrives.
        listView.setEmptyView(findView(android.R.id.empty));
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lists this page posts come back here and replace agenters. Delivery is moved to the main
        // thread because the consumer changes adapter data.
        loadSubscription = EventBus.observe(List.class)
                .compose(LifecycleTransformer.forActivity(getActivity()).<List>transformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) throws Exception {
                        agenters = list;
                        adapter.notifyDataSetChanged();
                    }
                });

        // The first load is not applied directly but posted to the bus, so it reaches the adapter
        // the same way later refreshes do. A null result is not posted and leaves the list
        // unchanged.
        RpcClient.sdkService
                .corpGetAgenters(LoginPrefs.getToken().getTokenSNO())
                .compose(RpcClient.fragmentTransformer(this))
                .subscribe(new MsgObserver<List<Agenter>>() {
                    @Override
                    public void onSuccess(List<Agenter> msg) {
                        if (msg != null) {
                            EventBus.post(msg);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus subscription ends with this page, not only with its activity.
        loadSubscription.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_fragment_agenter_list, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes agenters directly, the same list the adapter binds from.
        showDetail(agenters.get(position));
    }

    /**
     * 经办人布局Holder
     */
    static final class AgenterViewHolder {
        /**
         * Row root, used only to find the child views once when the holder is built.
         */
        private View itemView;
        ViewGroup container;
        TextView usernameView;
        TextView mobileView;
        TextView natureNameView;
        TextView statusView;

        TextView deleteButton;
        TextView modifyPasswordButton;
        TextView modifyValidityButton;
        TextView authSwitchButton;

        /**
         * Finds every child view once per inflated row, so rebinding a recycled row needs no
         * further lookups.
         */
        AgenterViewHolder(View itemView) {
            this.itemView = itemView;
            container = findView(R.id.tacsdk_agenter);
            usernameView = findView(R.id.tacsdk_username);
            mobileView = findView(R.id.tacsdk_mobile);
            natureNameView = findView(R.id.tacsdk_nature_name);
            statusView = findView(R.id.tacsdk_status);

            deleteButton = findView(R.id.tacsdk_delete);
            modifyPasswordButton = findView(R.id.tacsdk_modify_password);
            modifyValidityButton = findView(R.id.tacsdk_modify_validity_peroid);
            authSwitchButton = findView(R.id.tacsdk_authorizatin_switch);
        }

        /**
         * Unchecked cast in which the assigned field decides T. If the layout's view has a
         * different type, the assignment fails with a ClassCastException.
         */
        private <T extends View> T findView(int id) {
            return (T) itemView.findViewById(id);
        }
    }
}
