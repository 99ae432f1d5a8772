/*
 * Base RxJava observer for API responses. onNext casts each item to a Msg, takes its data and
 * hands it to the subclass's onSuccess. onError logs the throwable and, unless showErrorToast is
 * false, turns it into a localized message and shows it as a short toast through the application
 * held in RpcClient. Subclasses may override onError and call super to keep the toast, as
 * ResultFragment does.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hoofoo.android.client.exception.ClientException;

import gov.valbenix.iam.tacsdk.api.Transaction;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/**
 * Observer for API messages.
 * <p/>
 * It passes the message data to {@link #onSuccess(Object)} and uses the app context to show a toast on errors.
 */
public abstract class MsgObserver<T> implements Observer {

    private boolean showErrorToast = true;

    private boolean quietMode = false;

    public Observable<Msg<T>> messageStream;

    /**
     * The transaction relative to this request
     */
    public Transaction transaction;

    protected abstract void onSuccess(T t);

    public MsgObserver() {
        this((byte) 0);
    }

    private MsgObserver(byte ignored) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object msgObj) {
        // Any item that is not a Msg throws ClassCastException here. The cast to T is unchecked,
        // so a wrong data type only shows up where onSuccess uses the value.
        Msg msg = (Msg) msgObj;
        T data = (T) msg.getData();
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("MsgObserver", "onError", e);

        // Logging happens before this check, so the error is recorded even when no toast is shown.
        if (!showErrorToast) {
            return;
        }

        String errorText;

        // The checks run in order and the first match wins. An ApiException shows the server's own
        // message text unchanged.
        if (e instanceof ApiException) {
            // Server logic error

            errorText = e.getMessage();
        } else if (e instanceof ConnectException) {
            // Network connection error
            errorText = RpcClient.application.getResources().getString(R.string.tacsdk_toast_network_error);
        } else if (e instanceof SocketTimeoutException) {
            errorText = RpcClient.application.getResources().getString(R.string.tacsdk_toast_socket_error);
        } else if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            // The localized failure text comes first, then a space, then the HttpException
            // message.
            errorText = RpcClient.application.getString(R.string.tacsdk_toast_network_req_failed)
                    + " " + exception.getMessage();
        } else {
            // Unknown exception
            int resId = AppUtils.isNetworkConnected(RpcClient.application)
                    ? R.string.tacsdk_toast_server_error
                    : R.string.tacsdk_toast_network_error;
            errorText = RpcClient.application.getString(resId);
            // When HoofooManager is enabled and the error is a ClientException, the connectivity
            // text is replaced by a key-splitting error prefix plus the exception message.
            if (HoofooManager.getInstance().enabled && e instanceof ClientException) {
                errorText = "密钥分割错误：" + e.getMessage();
            }
        }

        // Covers, for example, an ApiException whose message is null or empty. The unknown-error
        // text is then followed directly by e.getMessage().
        if (TextUtils.isEmpty(errorText)) {
            // Fallback
            errorText = RpcClient.application.getString(R.string.tacsdk_toast_error_unknown) + e.getMessage();
        }

        Toast.makeText(RpcClient.application, errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
    }
}
