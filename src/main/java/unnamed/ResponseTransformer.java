package unnamed;

import android.app.Activity;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.Token;

public final class ResponseTransformer<T> implements ObservableTransformer2<Msg<T>, Msg<T>> {

    /**
     * Always null, so every activity-guarded branch below is skipped: no lifecycle binding, no
     * dialog, no toast and no logout redirect.
     */
    final Activity activity = null;

    @Override
    public final ObservableSource2<Msg<T>> apply(Observable2<Msg<T>> source) {
        if (activity != null) {
            TacSdk.isDebug();
            source = source.compose(LifecycleTransformer.of(activity).create());
        }

        // Kept so that after a successful refresh the whole source is subscribed again, repeating
        // the original request.
        final Observable2<Msg<T>> finalSource = source;

        return source.flatMap(new RxFunction<Msg<T>, ObservableSource2<Msg<T>>>() {
            @Override
            public ObservableSource2<Msg<T>> apply(Msg<T> msg) throws Exception {
                // Code 80011 triggers a token refresh and a retry, and the retry repeats with no
                // cap if 80011 keeps coming back. Code 80012 ends in LogoutResult.
                if ("80011".equals(msg.getCode())) {
                    return RpcClient.sdkService.delayToken(LoginPrefs.getToken().getRefreshToken())
                            .flatMap(new RxFunction<Msg<Token>, ObservableSource2<Msg<T>>>() {
                                @Override
                                public ObservableSource2<Msg<T>> apply(Msg<Token> tokenMsg) throws Exception {
                                    if (tokenMsg.isOk()) {
                                        LoginPrefs.saveToken(tokenMsg.getData());
                                        return finalSource;
                                    } else {
                                        // A failed refresh is treated like 80012 and signals
                                        // logout through the error channel.
                                        throw new LogoutResult(tokenMsg);
                                    }
                                }
                            });
                } else if ("80012".equals(msg.getCode())) {
                    throw new LogoutResult(msg);
                }
                return Observable2.just(msg);
            }
        }).map(new RxFunction<Msg<T>, Msg<T>>() {
            @Override
            public Msg<T> apply(Msg<T> msgs) throws Exception {
                if (TacSdk.isDebug()) {
                    new StringBuilder("map ").append(msgs);
                }
                // Applied only to the final message of a refresh sequence, and whatever it throws
                // reaches doOnError.
                msgs.validate();
                return msgs;
            }
        }).subscribeOn(IoSchedulers.io())
                .unsubscribeOn(IoSchedulers.io())
                .doOnSubscribe(new ApiCallback<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // With no network the subscription is disposed before any request runs, so
                        // neither onError nor onComplete is delivered.
                        if (!AppUtils.isNetworkConnected(RpcClient.application)) {
                            disposable.dispose();
                            if (activity != null) {
                                Toast.makeText(RpcClient.application,
                                        R2.ResString.tacsdk_toast_network_error,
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
                .doOnError(new ApiCallback<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (activity != null) {
                            LoadingDialog.dismissProgress();
                            if (throwable instanceof LogoutResult) {
                                SessionManager.getInstance().logout();
                                TacSdk.openLoginActivity(activity);
                                activity.finish();
                            }
                        }
                    }
                })
                .doOnComplete(new RxAction() {
                    @Override
                    public void run() throws Exception {
                        if (activity != null) {
                            LoadingDialog.dismissProgress();
                        }
                    }
                })
                .observeOn(MainSchedulers.main());
    }
}
