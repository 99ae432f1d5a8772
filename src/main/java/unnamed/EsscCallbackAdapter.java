package unnamed;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the ESSC login answer on: the ESSC pages return the signed login result, and the app
 * logs in with it (token/login), finishing like the other natural logins.
 */
final class EsscCallbackAdapter implements ESSCCallBack {
    final EsscLoginObserver observer;

    EsscCallbackAdapter(EsscLoginObserver observer) {
        this.observer = observer;
    }

    /**
     * The answer is a JSON object whose result, _api_timestamp, security and _api_signature are
     * sent together, since the signature covers them all.
     */
    @Override
    public void onESSCResult(String result) {
        NaturalLoginFragment2 fragment = observer.fragment;
        LoginPresenter presenter = fragment.loginPresenter;
        MsgObserver loginObserver = fragment.createLoginObserver(AuthType.ESSCLOGIN);
        JSONObject answer;
        try {
            answer = new JSONObject(result);
        } catch (JSONException e) {
            loginObserver.onError(e);
            return;
        }
        (loginObserver.messageStream = RpcClient.sdkService.natureLoginWithEssc(LoginPrefs.getDeviceId(),
                answer.optString("result"), answer.optString("_api_timestamp"),
                answer.optString("security"), answer.optString("_api_signature"))
                .map(presenter.realNameFilter)
                .flatMap(presenter.hoofooBindFilter)
                .compose(RpcClient.fragmentTransformer(presenter.activityProvider)))
                .subscribe(loginObserver);
    }
}
