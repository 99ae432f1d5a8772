/*
 * An ApiException subtype whose whole state comes from the Msg handed to super.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public final class LogoutResult extends ApiException {
    public LogoutResult(Msg msg) {
        super(msg);
    }
}
