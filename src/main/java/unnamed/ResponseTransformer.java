/*
 * Wraps an observable of SDK response messages so that an expired-token code triggers a refresh
 * and a repeat of the request, a forced-logout code becomes a LogoutResult error, and every
 * surviving message is validated. The chain subscribes on the io scheduler, delivers on the
 * Android main thread and checks connectivity at subscription time. Branches keyed on the activity
 * field add lifecycle binding, a loading dialog, an offline toast and a redirect to login. It
 * reads the static application and service held by RpcClient, which must be populated first.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class ResponseTransformer<T> implements ObservableTransformer<Msg<T>, Msg<T>> {

    final Activity activity = null;

    @Override
    public final ObservableSource<Msg<T>> apply(Observable<Msg<T>> source) {
        if (activity != null) {
            TacSdk.isDebug();
            source = source.compose(LifecycleTransformer.forActivity(activity).<Msg<T>>transformer());
        }

        // Captured after the lifecycle compose so that the repeat after a token refresh subscribes
        // again to the same lifecycle-bound upstream.
        final Observable<Msg<T>> finalSource = source;

        return source.flatMap(new Function<Msg<T>, ObservableSource<Msg<T>>>() {
            @Override
            public ObservableSource<Msg<T>> apply(Msg<T> msg) throws Exception {
                // Code 80011 calls delayToken with the stored refresh token; on success the new
                // token is saved and the original upstream is returned, so it is subscribed again
                // and the request repeats, while a failed refresh becomes a LogoutResult.
                if ("80011".equals(msg.getCode())) {
                    return RpcClient.sdkService.delayToken(LoginPrefs.getToken().getRefreshToken())
                            .flatMap(new Function<Msg<Token>, ObservableSource<Msg<T>>>() {
                                @Override
                                public ObservableSource<Msg<T>> apply(Msg<Token> tokenMsg) throws Exception {
                                    if (tokenMsg.isOk()) {
                                        LoginPrefs.saveToken(tokenMsg.getData());
                                        return finalSource;
                                    } else {
                                        throw new LogoutResult(tokenMsg);
                                    }
                                }
                            });
                } else if ("80012".equals(msg.getCode())) {
                    // Code 80012 ends the stream with a LogoutResult built from the message; any
                    // other code passes through unchanged.
                    throw new LogoutResult(msg);
                }
                return Observable.just(msg);
            }
        }).map(new Function<Msg<T>, Msg<T>>() {
            @Override
            public Msg<T> apply(Msg<T> msg) throws Exception {
                if (TacSdk.isDebug()) {
                    new StringBuilder("map ").append(msg);
                }
                // Runs on each message leaving the flatMap, including the reply to a repeated
                // request; the refresh reply itself never reaches this point.
                msg.validate();
                return msg;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // This callback sits below subscribeOn, so in RxJava 2 it runs on the
                        // thread that subscribes rather than on io; disposing here when offline
                        // stops the request before it is sent.
                        if (!AppUtils.isNetworkConnected(RpcClient.application)) {
                            disposable.dispose();
                            if (activity != null) {
                                Toast.makeText(RpcClient.application,
                                        R.string.tacsdk_toast_network_error,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            return;
                        }
                        if (activity != null) {
                            LoadingDialog.showProgress(activity, "正在加载…");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (activity != null) {
                            LoadingDialog.dismissProgress();
                            // Only a LogoutResult, from code 80012 or a failed refresh, logs the
                            // user out, opens the login screen and finishes the activity; other
                            // errors just close the dialog.
                            if (throwable instanceof LogoutResult) {
                                LoginManager.getInstance().logout();
                                TacSdk.openLoginActivity(activity);
                                activity.finish();
                            }
                        }
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (activity != null) {
                            LoadingDialog.dismissProgress();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
