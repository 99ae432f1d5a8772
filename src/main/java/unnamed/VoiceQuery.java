/*
 * An RxJava flatMap step that runs the voice status query for the fragment's user and writes the
 * answer into slot 3 of the shared status message.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class VoiceQuery implements Function {
    final FidoSettingsFragment fragment;

    @Override
    public final Object apply(Object o) throws Exception {
        @SuppressWarnings("unchecked")
        Msg<Boolean[]> msg = (Msg<Boolean[]>) o;
        return FidoSupport.query(fragment.getActivity(), fragment.userId, "11")
                .map(new VoiceResultMapper(this, msg));
    }
    VoiceQuery(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
