/*
 * RxJava versions of real-name verification and facets retrieval. Each method gets an Observable
 * from FidoExpandControl, shows the BaseHelp dialog when it subscribes and dismisses it on
 * terminate. It then reports the emitted value with FidoCallHelper.toastShort or a confirm dialog.
 * Subscribing inside the method is what starts the request; callers get nothing back.
 */
package com.ixdario.sdk.helper.normal;

import android.app.Activity;

import com.ixdario.sdk.control.FidoExpandControl;
import com.ixdario.sdk.ui.base.BaseHelp;

import rx.Observer;
import rx.functions.Action0;

import unnamed.R;

public class FidoExpandCallHelper extends BaseHelp {
    /**
     * 实名认证
     */
    public static void realName(final Activity activity, String authType, String fullname, String cardNo) {
        // doOnSubscribe runs at subscribe time, so the dialog appears before the request begins.
        // doOnTerminate fires on both onCompleted and onError, so the dialog is dismissed on
        // either path.
        FidoExpandControl.getInstance().realName(activity, FidoCallHelper.getTransNO(activity),
                FidoCallHelper.getAppID(activity), authType, FidoCallHelper.getUserName(activity), fullname, cardNo)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error and a false result show the same realname_failed message. The
                        // exception only reaches the log through printStackTrace.
                        FidoCallHelper.toastShort(activity, R.string.realname_failed);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // onNext receives the verification outcome; true shows realname_success.
                        if (result) {
                            FidoCallHelper.toastShort(activity, R.string.realname_success);
                        } else {
                            FidoCallHelper.toastShort(activity, R.string.realname_failed);
                        }
                    }
                });
    }

    /**
     * 获取facets数据
     */

    public static void getFacetsList(final Activity activity, String url) {
        // Unlike realName, this takes url from the caller instead of from FidoCallHelper.
        FidoExpandControl.getInstance().getFacetsList(url)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(activity);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        FidoCallHelper.toastShort(activity, R.string.query_failed);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String facetsList) {
                        // The facets string is shown as received in FidoCallHelper's confirm
                        // dialog, with the same false flag used by the other helpers.
                        FidoCallHelper.showConfirmDialog(activity, facetsList, false);
                    }
                });
    }
}
