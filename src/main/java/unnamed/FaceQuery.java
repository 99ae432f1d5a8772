/*
 * An RxJava flatMap step that runs the face status query for the fragment's user and writes the
 * answer into slot 2 of the shared status message.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class FaceQuery implements Function {
    final FidoSettingsFragment fragment;

    FaceQuery(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        @SuppressWarnings("unchecked")
        Msg<Boolean[]> msg = (Msg<Boolean[]>) o;
        return FidoSupport.query(fragment.getActivity(), fragment.userId, "02")
                .map(new FaceResultMapper(this, msg));
    }
}
