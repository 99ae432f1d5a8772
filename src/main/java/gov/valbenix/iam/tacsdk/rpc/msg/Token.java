/*
 * Holds one token's serial number, terminal type, validity window, refresh token, account type and
 * login method; Lombok generates the accessors.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class Token {
    private String tokenSNO;
    private String termType;
    private Timestamp fromTime;
    private Timestamp toTime;
    private String refreshToken;
    private String accountType; //账户类别
    private String loginType; //登录方式
}
