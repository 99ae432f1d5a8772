/*
 * BusinessException subtype that carries only a Msg and adds no state.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public final class NoUserException extends BusinessException {

    public NoUserException(Msg msg) {
        super(msg);
    }
}
