/*
 * Wraps two server queries as RxJava Observables. checkStatus asks for registration status and
 * reduces it to a StatusResult, and getDeviceInfo returns the device-list reply as raw text. Both
 * run the network call on Schedulers.io and deliver on the Android main thread. Each ends with an
 * APIException carrying the reply text when FidoControl.isServerMessageValid rejects the reply.
 */
package com.ixdario.sdk.control;

import android.app.Activity;

import com.ixdario.sdk.module.api.APIException;
import com.ixdario.sdk.module.bean.Status;
import com.ixdario.sdk.module.bean.StatusResult;
import com.ixdario.sdk.module.net.FidoNet;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;

public class FidoQueryCheckControl {
   private FidoQueryCheckControl(){

   }
    /**
     * Holder-idiom singleton: the instance is created when the holder class is first loaded.
     */
    public static FidoQueryCheckControl getInstance() {
        return FidoQueryControlHolder.instance;
    }

    static class FidoQueryControlHolder {
        private static final FidoQueryCheckControl instance = new FidoQueryCheckControl();
    }

    /**
     * 是否注册
     * @param activity
     * @param userName
     * @param appId
     * @param trxId
     * @param type
     * @param authType
     * @param deviceId
     * @param isAll
     * @return
     */
    public Observable<StatusResult> checkStatus(final Activity activity, final String userName,
                                                final String appId, final String trxId,
                                                final JSONArray type, final JSONArray authType,
                                                final String deviceId,
                                                final boolean isAll){
      return Observable.just(userName)
              .map(new Func1<String, String>() {
                  @Override
                  public String call(String s) {
                      // The emitted value is ignored; the request is built from the captured
                      // parameters.
                      return FidoNet.getInstance().regStatus(activity, trxId, userName, appId,
                              type, deviceId, authType);
                  }
              })
              .filter(new Func1<String, Boolean>() {
                  @Override
                  public Boolean call(String s) {
                      if (!FidoControl.isServerMessageValid(s)) {
                          throw APIException.build(s);
                      }
                      return true;
                  }
              })
              .map(new Func1<String, List<List<String>>>() {
                  @Override
                  public List<List<String>> call(String s) {
                      // Gson maps the whole reply onto Status. regStatus is a list of string
                      // lists, and only the first string of each inner list is used below.
                      Status status = new Gson().fromJson(s, Status.class);
                      if (status.getStatusCode() != 1200) {
                          return null;
                      }
                      return status.getRegStatus();
                  }
              })
              .map(new Func1<List<List<String>>, StatusResult>() {
                  @Override
                  public StatusResult call(List<List<String>> lists) {
                      // An empty status list gives a StatusResult of four nulls.
                      if (lists.size() == 0) {
                          return StatusResult.builder(null, null, null, null);
                      }
                      // With isAll, the first string of lists 0 to 3 is read, so the reply needs
                      // at least four non-empty lists; otherwise only lists.get(0).get(0) is used.
                      // Example: [["1"],["0"],["1"],["0"]] yields builder("1","0","1","0").
                      if (isAll) {
                          return StatusResult.builder(lists.get(0).get(0), lists.get(1).get(0),
                                  lists.get(2).get(0), lists.get(3).get(0));
                      } else {
                          return StatusResult.builder(lists.get(0).get(0));
                      }
                  }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
  }


    /**
     * 获取设备信息
     * @param activity
     * @param trxId
     * @param userName
     * @param appId
     * @return
     */
    public Observable<String> getDeviceInfo(final Activity activity, final String trxId,
                                            final String userName, final String appId){
      return Observable.just(userName)
              .map(new Func1<String, String>() {
                  @Override
                  public String call(String s) {
                      return FidoNet.getInstance().deviceList(activity, trxId, userName, appId);
                  }
              })
              .filter(new Func1<String, Boolean>() {
                  @Override
                  public Boolean call(String s) {
                      if (!FidoControl.isServerMessageValid(s)) {
                          // A rejected reply ends the stream with its raw text as the APIException
                          // message.
                          throw APIException.build(s);
                      }
                      return true;
                  }
              })
              .map(new Func1<String, String>() {
                  @Override
                  public String call(String s) {
                      // Identity map: the validated reply text is emitted unchanged.
                      return s;
                  }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
    }
}
