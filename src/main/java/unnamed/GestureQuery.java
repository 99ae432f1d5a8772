/*
 * An RxJava flatMap step that runs the gesture status query for the fragment's user and writes the
 * answer into slot 1 of the shared status message.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class GestureQuery implements Function {
    final FidoSettingsFragment fragment;

    GestureQuery(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        @SuppressWarnings("unchecked")
        Msg<Boolean[]> msg = (Msg<Boolean[]>) o;
        return FidoSupport.query(fragment.getActivity(), fragment.userId, "03")
                .map(new GestureResultMapper(this, msg));
    }
}
