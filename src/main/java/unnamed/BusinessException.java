package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

public class BusinessException extends Exception {

    /**
     * code is set only by the Msg constructors and stays null for the constructors that take a
     * String.
     */
    private String code;

    public BusinessException(Msg msg) {
        // The exception message comes from the server Msg, so msg must be non-null.
        super(msg.getMsg());
        this.code = msg.getCode();
    }

    public BusinessException(Msg msg, Throwable e) {
        super(msg.getMsg(), e);
        this.code = msg.getCode();
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable e) {
        super(message, e);
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "code='" + code + '\'' +
                "} " + super.toString();
    }
}
