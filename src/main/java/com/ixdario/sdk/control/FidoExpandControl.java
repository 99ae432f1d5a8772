/*
 * Offers RxJava 1 Observables for two network flows: fetching a facets list over TLS, and a
 * real-name check. The real-name check fetches a server request, adds card details, runs the FIDO
 * SDK synchronously and posts the response back. Each chain runs its blocking work on
 * Schedulers.io and delivers to the Android main thread, and nothing runs until it is subscribed.
 * Failures become APIException errors thrown inside filter steps, which end the stream through
 * onError.
 */
package com.ixdario.sdk.control;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.sdk.module.api.APIException;
import com.ixdario.sdk.module.net.FidoNet;
import com.ixdario.sdk.utils.HttpServerUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FidoExpandControl {
    private final String aTag = FidoExpandControl.class.getSimpleName();

    private FidoExpandControl() {
    }

    /**
     * Holder-idiom singleton: the instance is created on the first getInstance call.
     */
    public static FidoExpandControl getInstance() {
        return FidoExpandControlHolder.instance;
    }

    static class FidoExpandControlHolder {
        private static final FidoExpandControl instance = new FidoExpandControl();

        private FidoExpandControlHolder() {
        }
    }


    /**
     * 获取 facets 列表
     * @param url
     * @return
     */
    public Observable<String> getFacetsList(final String url){
        return Observable.just(url).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                 // Uses the captured url rather than the emitted s; both hold the same value.
                 return HttpServerUtil.doTlsGet(url);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // An empty or null body ends the stream with an APIException error. This filter
                // never drops an item and only acts as a check.
                if(TextUtils.isEmpty(s)){
                    throw APIException.build("get facets list error");
                }
                return true;
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                // Strips every newline, so "a\nb" becomes "ab".
                return  s.replaceAll("\n", "");
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 实名认证-
     *
     * @param activity
     * @param transId
     * @param appId
     * @param authType
     * @param userName
     * @param cardName
     * @param cardNo
     * @return
     */
    public Observable<Boolean> realName(final Activity activity,
                                        final String transId, final String appId,
                                        final String authType, final String userName,
                                        final String cardName, final String cardNo) {
        // The userName value seeds the stream but is ignored by the first map. It is later sent to
        // the server by realAuthSend.
        return Observable.just(userName)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String userName) {
                        return FidoNet.getInstance().realAuthReceive(activity, transId, appId, authType);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String regReqDetails) {
                        // A rejected request reply becomes the error itself: its raw text is the
                        // APIException message.
                        if (!FidoControl.isServerMessageValid(regReqDetails)) {
                            throw APIException.build(regReqDetails);
                        }
                        return true;
                    }
                })
                .map(new Func1<String, FIDOReInfo>() {
                    @Override
                    public FIDOReInfo call(String regReqDetails) {
                        FidoIn fidoIn = FidoControl.getFidoIn(regReqDetails);
                        fidoIn.setCardName(cardName);
                        fidoIn.setCardNo(cardNo);
                        // process is the blocking SDK call. It is safe to block here only because
                        // the chain runs on the io scheduler.
                        return FidoAppSDK.getInstance().process(activity, fidoIn);
                    }
                })
                .map(new Func1<FIDOReInfo, String>() {
                    @Override
                    public String call(FIDOReInfo fidoReInfo) {
                        // Any non-success status maps to null, which the next filter turns into an
                        // error.
                        if (fidoReInfo.getStatus() == FidoStatus.SUCCESS) {
                            return fidoReInfo.getMfacResponse();
                        }
                        return null;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String fidoInMFResult) {
                        // 错误信息不返回给应用

                        if (TextUtils.isEmpty(fidoInMFResult))
                            throw APIException.build("reg error");
                        return true;
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String fidoInMFResult) {
                        return FidoNet.getInstance().realAuthSend(activity, fidoInMFResult,
                                transId, userName, authType, appId);
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A rejected final reply emits false rather than an error, so only the
                        // send step reports failure as a value.
                        return FidoControl.isServerMessageValid(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
