/*
 * An exception carrying a message and, when built from a Msg, that Msg's code.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public class ApiException extends Exception {

    /**
     * Taken from the Msg; it stays null for the String constructors.
     */
    private String code;

    public ApiException(Msg msg) {
        super(msg.getMsg());
        this.code = msg.getCode();
    }

    public ApiException(Msg msg, Throwable e) {
        super(msg.getMsg(), e);
        this.code = msg.getCode();
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable e) {
        super(message, e);
    }

    @Override
    public String toString() {
        // Puts the code ahead of the standard class-and-message text.
        return "ApiException{" +
                "code='" + code + '\'' +
                "} " + super.toString();
    }
}
