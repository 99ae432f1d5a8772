package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

/**
 * Runs the Alipay auth with the server-signed ticket (authInfo) and emits the auth code as a
 * successful message, or fails with Alipay's memo when the user does not approve. Subscribe off
 * the main thread: the auth waits for the user.
 */
final class AlipayAuthOnSubscribe implements ObservableOnSubscribe<Msg<String>> {
    final Activity activity;
    final String ticket;

    AlipayAuthOnSubscribe(Activity activity, String ticket) {
        this.activity = activity;
        this.ticket = ticket;
    }

    @Override
    public void subscribe(ObservableEmitter<Msg<String>> emitter) throws Exception {
        // authV2 blocks until the user finishes in Alipay.
        Map<String, String> answer = new AuthTask(activity).authV2(ticket, true);
        String authCode = null;
        // Approved is resultStatus 9000 with result_code 200 among the result's key=value pairs.
        if ("9000".equals(answer.get("resultStatus"))) {
            String resultCode = null;
            // Both keys are read from the same pair list, in any order.
            for (String pair : answer.get("result").split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                } else if (pair.startsWith("auth_code=")) {
                    authCode = pair.substring("auth_code=".length());
                }
            }
            // An auth_code without result_code 200 is discarded.
            if (!"200".equals(resultCode)) {
                authCode = null;
            }
        }
        // A missing or empty code, or any other resultStatus, fails with Alipay's memo as the
        // message.
        if (TextUtils.isEmpty(authCode)) {
            emitter.onError(new ApiException(answer.get("memo")));
            return;
        }
        Msg<String> codeMsg = new Msg<>();
        codeMsg.setCode(Msg.SUCCESS_0);
        codeMsg.setData(authCode);
        // Exactly one message, then completion.
        emitter.onNext(codeMsg);
        emitter.onComplete();
    }
}
