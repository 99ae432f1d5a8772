/*
 * An RxJava flatMap step that runs the fingerprint status query for the fragment's user and writes
 * the answer into slot 0 of the shared status message.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class FingerprintQuery implements Function {
    final FidoSettingsFragment fragment;

    FingerprintQuery(FidoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        @SuppressWarnings("unchecked")
        Msg<Boolean[]> result = (Msg<Boolean[]>) o;
        return FidoSupport.query(fragment.getActivity(), fragment.userId, "00")
                .map(new FingerprintResultMapper(this, result));
    }

}
