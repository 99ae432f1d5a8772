/*
 * Completes the add-agent flow: posts the agent list received on success to the event bus, then
 * swaps the add form for a success result screen.
 */
package unnamed;

import java.util.List;

final class AddResultCallback extends MsgObserver {
    final AgenterAddFragment outer;

    AddResultCallback(final AgenterAddFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public final void onSuccess(Object agenters) {
        EventBus.post((List) agenters);
        String desc = outer.getString(R.string.tacsdk_agenter_add_succ);
        String btnText = outer.getString(R.string.tacsdk_agenter_return_list);
        ResultFragment resultFragment = ResultFragment.newInstance(true, outer.titlebar.getTitle(), desc, null, btnText);
        // Hands the form's transaction to the result screen before the screen replaces the form.
        resultFragment.setTransaction(outer.transaction);
        outer.replaceFragment(resultFragment);
    }
}
