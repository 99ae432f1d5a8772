/*
 * Pairs a Token with a user object of caller-chosen type T.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import lombok.Data;

@Data
public class LoginUser<T> {

    private Token token;

    private T user;

}
