/*
 * An ApiException subtype that only passes its Msg to the superclass constructor.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public final class LoginResult extends ApiException {
    public LoginResult(Msg msg) {
        super(msg);
    }
}
