/*
 * Base for business errors that passes a Msg or a plain message, optionally with a cause, straight
 * to ApiException.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public class BusinessException extends ApiException {

    public BusinessException(Msg msg) {
        super(msg);
    }

    public BusinessException(Msg msg, Throwable e) {
        super(msg, e);
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable e) {
        super(message, e);
    }
}
