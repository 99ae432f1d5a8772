/*
 * Handles the list page's first confirm-list load by posting a non-null result on the event bus; a
 * null result leaves the rows unchanged.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpConfirm;

import java.util.List;

final class ListLoadObserver extends MsgObserver<List<CorpConfirm>> {

    final CorpConfirmListFragment fragment;

    ListLoadObserver(CorpConfirmListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<CorpConfirm> data) {
        if (null != data) {
            EventBus.post(data);
        }
    }

}
