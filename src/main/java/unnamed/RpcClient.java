/*
 * Holds the static objects the RPC layer shares and builds a response transformer for
 * fragment-bound calls. The transformer runs the same pipeline as ResponseTransformer: refresh and
 * repeat on code 80011, LogoutResult on 80012, validation of each message, io subscription with
 * main-thread delivery, and a connectivity check at subscription. The fragment's activity, looked
 * up once when the transformer is applied, drives lifecycle binding, the loading dialog, the
 * offline toast and the logout redirect. The static fields must be assigned before any transformed
 * call is subscribed.
 */
package unnamed;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.api.TacSdkService;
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

import retrofit2.Retrofit;

public final class RpcClient {

    /**
     * Used for the connectivity check and as the toast context.
     */
    public static Application application;
    public static Retrofit retrofit;
    /**
     * Read by UserAgentInterceptor and sent as the User-Agent header on each request.
     */
    public static String userAgent;
    public static AppEnv config;
    /**
     * Issues the delayToken refresh call when a response carries code 80011.
     */
    public static TacSdkService sdkService;

    /**
     * {@link TacSdkService} 接口的Rx响应式代理，包含有生命周期接管等
     *
     * @param fragment 用于Fragment生命周期绑定，设为null时不绑定
     * @return 响应式代理
     */
    public static <T> ObservableTransformer<Msg<T>, Msg<T>> fragmentTransformer(final Fragment fragment) {
        return new ObservableTransformer<Msg<T>, Msg<T>>() {
            @Override
            public final ObservableSource<Msg<T>> apply(Observable<Msg<T>> source) {
                // A null fragment, or one not attached to an activity, leaves this null, which
                // skips lifecycle binding, the dialog, the toast and the logout redirect while the
                // token, validation and network rules still apply.
                final FragmentActivity activity;
                if (fragment != null) {
                    activity = fragment.getActivity();
                    if (activity != null) {
                        TacSdk.isDebug();
                        source = source.compose(LifecycleTransformer.forActivity(fragment.getActivity()).<Msg<T>>transformer());
                    }
                } else {
                    activity = null;
                }

                // Captured after the optional lifecycle compose so that the repeat after a refresh
                // goes through the same binding.
                final Observable<Msg<T>> finalSource = source;

                return source.flatMap(new Function<Msg<T>, ObservableSource<Msg<T>>>() {
                    @Override
                    public ObservableSource<Msg<T>> apply(Msg<T> msg) throws Exception {
                        // On 80011 the stored refresh token is exchanged; a successful reply is
                        // saved through LoginPrefs and the original upstream is subscribed again,
                        // repeating the request, while a failed reply becomes a LogoutResult.
                        if ("80011".equals(msg.getCode())) {
                            return sdkService.delayToken(LoginPrefs.getToken().getRefreshToken())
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
                            // Code 80012 becomes an error at once, with no refresh attempt.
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
                        // Each message that leaves the flatMap is validated here, including the
                        // reply to a repeated request.
                        msg.validate();
                        return msg;
                    }
                }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Placed below subscribeOn, this check runs on the subscribing
                                // thread; when offline the subscription is disposed before the
                                // request starts, and the toast appears only if an activity was
                                // found.
                                if (!AppUtils.isNetworkConnected(application)) {
                                    disposable.dispose();
                                    if (activity != null) {
                                        Toast.makeText(application,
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
                                    // Only a LogoutResult, from 80012 or a failed refresh,
                                    // triggers logout, the login screen and finishing the
                                    // activity; other errors only close the dialog.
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
        };
    }
}
