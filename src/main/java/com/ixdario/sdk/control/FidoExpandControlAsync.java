/*
 * Runs the same real-name flow as FidoExpandControl.realName, but with a thread and callbacks
 * instead of an Observable. A new thread fetches the request, the card name and number are set on
 * the FidoIn, and FidoAppSDK.processAsync runs it. On success, realAuthSend posts the response
 * back. The caller gets a Boolean through FidoControlAsync.FidoResultCallback, and nothing runs
 * when that callback is null.
 */
package com.ixdario.sdk.control;

import android.app.Activity;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoCallback;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.sdk.module.net.FidoNet;

public class FidoExpandControlAsync {
    private final String aTag = FidoExpandControlAsync.class.getSimpleName();

    private FidoExpandControlAsync() {
    }

    /**
     * Holder-idiom singleton, created lazily on the first call.
     */
    public static FidoExpandControlAsync getInstance() {
        return FidoExpandControlHolder.instance;
    }

    static class FidoExpandControlHolder {
        private static final FidoExpandControlAsync instance = new FidoExpandControlAsync();

        private FidoExpandControlHolder() {
        }
    }

    /**
     * 实名认证-
     */
    public void realName(final Activity activity, final String transId, final String appId,
                         final String authType, final String userName, final String cardName,
                         final String cardNo,
                                        final FidoControlAsync.FidoResultCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    String regReqDetails = FidoNet.getInstance().realAuthReceive(activity, transId,
                            appId, authType);
                    // A rejected request reply reports false without calling the SDK.
                    if(FidoControl.isServerMessageValid(regReqDetails)){
                        FidoIn fidoIn = FidoControl.getFidoIn(regReqDetails);
                        fidoIn.setCardName(cardName);
                        fidoIn.setCardNo(cardNo);
                        FidoAppSDK.getInstance().processAsync(activity, fidoIn,
                                new FidoCallback<FIDOReInfo>() {
                                    @Override
                                    public void onFidoProcess(FIDOReInfo fidoReInfo) {
                                        if(fidoReInfo.getStatus() == FidoStatus.SUCCESS){
                                            String regResp = fidoReInfo.getMfacResponse();
                                            String regResult = FidoNet.getInstance()
                                                    .realAuthSend(activity, regResp, transId, userName,
                                                            authType, appId);
                                            // True only when the realAuthSend reply passes
                                            // FidoControl.isServerMessageValid, so an empty reply
                                            // and a rejected one both give false.
                                            callback.result(FidoControl.isServerMessageValid(regResult));
                                        }else{
                                            // An SDK failure reports false and nothing is sent to
                                            // the server.
                                            callback.result(false);
                                        }
                                    }
                                });
                    }else{
                        callback.result(false);
                    }
                }
            }
        }).start();
    }
}
