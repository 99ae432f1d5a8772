/*
 * Wraps an RPC response as a code, a message and typed data. A response succeeds only when its
 * code is one of five fixed strings. validate turns any other code into an exception, choosing a
 * specific subclass for three known codes. isOk runs the same check without side effects.
 */
package gov.valbenix.iam.tacsdk.rpc.msg;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import unnamed.AccountExistsException;
import unnamed.ApiException;
import unnamed.BusinessException;
import unnamed.LoginResult;
import unnamed.R;
import unnamed.RpcClient;

@Data
public final class Msg<T> {

    public static final String SUCCESS_0 = "0";
    private static final String SUCCESS_1 = "70000";
    private static final String SUCCESS_2 = "80000";
    private static final String SUCCESS_3 = "90000";
    private static final String SUCCESS_4 = "200";
    /**
     * The static block fills this set once. Membership is an exact string match, so a null code or
     * "200 " with a trailing space counts as failure.
     */
    private static Set<String> RESULT_OK = new HashSet<>();

    static {
        RESULT_OK.add(SUCCESS_0);
        RESULT_OK.add(SUCCESS_1);
        RESULT_OK.add(SUCCESS_2);
        RESULT_OK.add(SUCCESS_3);
        RESULT_OK.add(SUCCESS_4);
    }

    private String code;

    private String msg;

    private T data;

    // 返回码不在成功集合中时，按返回码抛出对应异常
    public final void validate() throws ApiException {
        if (!RESULT_OK.contains(this.code)) {
            // For code "90012", the first two checks miss and AccountExistsException is thrown
            // with msg unchanged, because the empty-message fallback applies only to the generic
            // ApiException path.
            if ("90099".equals(this.code)) {
                throw new LoginResult(this);
            }
            if ("90079".equals(this.code)) {
                throw new BusinessException(this);
            }
            if ("90012".equals(this.code)) {
                throw new AccountExistsException(this);
            }
            // An empty message is replaced with a localized fallback before throwing, so the
            // exception always carries text; this needs RpcClient.application already set.
            if (TextUtils.isEmpty(this.msg)) {
                this.msg = RpcClient.application.getResources().getString(R.string.tacsdk_toast_error_unknown);
            }
            throw new ApiException(this);
        }
    }

    public final boolean isOk() {
        return RESULT_OK.contains(this.code);
    }

}
