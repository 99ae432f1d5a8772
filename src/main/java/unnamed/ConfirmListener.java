/*
 * Positive-button handler of the accept/reject prompt: it sends the decision for one confirm
 * entry, then chains a refetch of the whole list, which ConfirmObserver posts to the event bus.
 */
package unnamed;

import android.content.DialogInterface;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.util.List;

final class ConfirmListener implements DialogInterface.OnClickListener {

    final CorpConfirmListFragment fragment;

    final CorpConfirm confirm;

    final boolean accept;

    ConfirmListener(CorpConfirmListFragment fragment, CorpConfirm corpConfirm, boolean accept) {
        this.fragment = fragment;
        this.confirm = corpConfirm;
        this.accept = accept;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The decision is sent as "1" to accept and "0" to reject, keyed by the entry's
        // certificate key.
        RpcClient.sdkService.natureCorpConfirm(LoginPrefs.getToken().getTokenSNO(), accept ? "1" : "0", confirm.getCertificateKey())
                .flatMap(new ConfirmRefreshMapper(fragment))
                .compose(RpcClient.<List<CorpConfirm>>fragmentTransformer(fragment))
                .subscribe(new ConfirmObserver(fragment));
        // The dialog closes at once, without waiting for the request.
        dialog.dismiss();
    }

}
