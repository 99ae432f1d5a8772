package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.third.essc.EsscSceneResult;

import io.reactivex.functions.Function;

/**
 * Turns the ESSC signing reply into a Msg carrying the signed query string, so the fragment
 * transformer validates its code like any other reply.
 */
final class EsscSignatureMapper implements Function<EsscSceneResult, Msg<String>> {

    @Override
    public Msg<String> apply(EsscSceneResult result) throws Exception {
        // Fields are copied unchecked, so a failure code reaches the transformer as it is.
        Msg<String> msg = new Msg<>();
        msg.setCode(result.getCode());
        msg.setMsg(result.getMsg());
        msg.setData(result.getData());
        return msg;
    }
}
