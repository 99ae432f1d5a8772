/*
 * Callback-style real-name verification. It sends FidoCallHelper's transaction number, app ID and
 * user name, with the caller's auth type, full name and card number, to FidoExpandControlAsync. It
 * reports the Boolean result with FidoCallHelperAsync.toast, which posts to the UI thread. Unlike
 * the other helpers here, it shows no progress dialog.
 */
package com.ixdario.sdk.helper.normal;

import android.app.Activity;

import com.ixdario.sdk.control.FidoControlAsync;
import com.ixdario.sdk.control.FidoExpandControlAsync;
import com.ixdario.sdk.ui.base.BaseHelp;

import unnamed.R;

public class FidoExpandCallHelperAsync extends BaseHelp {
    /**
     * 实名认证
     */
    public static void realName(final Activity activity, String authType, String fullname, String cardNo) {
        FidoExpandControlAsync.getInstance().realName(activity, FidoCallHelper.getTransNO(activity),
                FidoCallHelper.getAppID(activity), authType, FidoCallHelper.getUserName(activity), fullname, cardNo,new FidoControlAsync.FidoResultCallback<Boolean>() {
                    @Override
                    public void result(Boolean result) {
                        // true shows realname_success and false shows realname_failed; both toasts
                        // are posted to the UI thread by FidoCallHelperAsync.toast.
                        if (result) {
                            FidoCallHelperAsync.toast(activity, R.string.realname_success);
                        }else {
                            FidoCallHelperAsync.toast(activity, R.string.realname_failed);
                        }
                    }
                });
    }


}
