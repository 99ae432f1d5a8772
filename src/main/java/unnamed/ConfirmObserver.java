/*
 * Receives the list refetched after a decision and posts it on the event bus, where the list
 * page's subscription swaps it into the adapter.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;

import java.util.List;

final class ConfirmObserver extends MsgObserver<List<CorpConfirm>> {

    final CorpConfirmListFragment fragment;

    ConfirmObserver(CorpConfirmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<CorpConfirm> data) {
        EventBus.post(data);
    }

}
