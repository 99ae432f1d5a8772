/*
 * An ApiException subtype that keeps a LoginUser of NaturalUser next to its message. Code that
 * catches it can read the user from the public field.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

public final class RealException extends ApiException {

    public LoginUser<NaturalUser> loginUser;

    public RealException(String msg, LoginUser<NaturalUser> loginUser) {
        super(msg);
        this.loginUser = loginUser;
    }

    @Override
    public final String toString() {
        return "RealException{" +
                "loginUser=" + loginUser +
                "} " + super.toString();
    }
}
