/*
 * Copies a one-type status reply into slot 3 of the shared Boolean array and returns the same
 * message object, so later steps in the chain keep every earlier answer.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.functions.Function;

final class VoiceResultMapper implements Function {
    final VoiceQuery query;
    final Msg<Boolean[]> result;

    VoiceResultMapper(VoiceQuery query, Msg<Boolean[]> result) {
        this.query = query;
        this.result = result;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        @SuppressWarnings("unchecked")
        Msg<Boolean> msg = (Msg<Boolean>) o;
        result.getData()[3] = msg.getData();
        return result;
    }
}
