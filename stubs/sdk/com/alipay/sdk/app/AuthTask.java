// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), which no public registry serves. The real task
// hands the server-signed authInfo to the Alipay app, where the user approves or refuses the login. The Alipay
// app is a host program that isn't here: the user's answer is what a run or test sets in authCode (the auth
// code an approval yields); with none set, the user is taken to have cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /** The auth code the user's approval yields; null: the user cancels. */
    public static volatile String authCode;

    public AuthTask(Activity activity) {
    }

    /**
     * Returns resultStatus ("9000" approved, "6001" cancelled), memo, and result: the answer's fields as
     * key=value pairs joined by '&' (success, result_code, auth_code).
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // Ignores authInfo, unlike the real task, which hands it to the Alipay app.
        Map<String, String> answer = new HashMap<>();
        String code = authCode;
        if (code == null) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户取消");
            answer.put("result", "");
        } else {
            answer.put("resultStatus", "9000");
            answer.put("memo", "处理成功");
            answer.put("result", "success=true&result_code=200&auth_code=" + code);
        }
        return answer;
    }
}
