package com.ixdario.sdk.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.utils.SHAUtil;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:UV 模块处理异步逻辑
 *
 */
public class GestureControl {
    /**
     * Gesture UV bridge: assembleFidoIn blocks a worker thread on a semaphore until the gesture
     * activity calls setPassword or userPressBack.
     */
    private static final String TAG = "GestureControl";
    public static final String AUTH_TYPE_GESTURE = "03";
    /**
     * Lazy singleton without synchronization, so concurrent first calls could create separate
     * instances.
     */
    private static GestureControl instance;

    private int requestCode = 0;
    private String password;
    private Class<?> targetActivityClazz;
    /**
     * The semaphore starts with zero permits, so acquire blocks until a release. Fairness is on,
     * so waiters are served in arrival order.
     */
    private Semaphore semLock = new Semaphore(0, true);

    /**
     * 等待手势密码输入的信号量
     */
    private void acquireLock() {
        try {
            semLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is a cancel: no gesture is used.
            cleanPassword();
        }
    }

    /**
     * 返回 GestureControl 实例对象
     *
     * @return
     */
    public static GestureControl getInstance() {
        if (instance == null) {
            instance = new GestureControl();
        }
        return instance;
    }

    private GestureControl() {
    }

    /**
     * 启动 手势 dialog 页面
     *
     * @param fidoMainActivity
     */
    private void launchTargetGestureActivity(Activity fidoMainActivity) {
        Intent in = new Intent(fidoMainActivity, targetActivityClazz);
        fidoMainActivity.startActivityForResult(in, requestCode);
    }

    /**
     * feature para to pass to FIDO server 返回 手势 实例对象 fidoIn
     *
     * @param details
     * @param gestureUVT
     * @return
     */
    private FidoIn prepareFidoInForGesture(String details, String gestureUVT, String userName) {
        FidoIn fidoIn = null;
        try {
            JSONObject json = new JSONObject(details);
            String uafRequest = json.getString("uafRequest");
            fidoIn = FidoIn.Builder().setFidoIn(uafRequest);
            fidoIn.setGestureUVT(gestureUVT);
            fidoIn.setUsername(userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fidoIn;
    }

    /**
     * 手势处理先制作 fidoin
     *
     * @param fidoMainActivity
     * @param details
     * @return
     */
    public FidoIn assembleFidoIn(Activity fidoMainActivity, String details, String userName,
                                 boolean isTest) {
        String authCode = "";
        if (!isTest) {
            // A requestCode of 0 counts as not configured, so callers must register a non-zero
            // code first.
            if (targetActivityClazz == null || requestCode == 0) {
                return null;
            }
            launchTargetGestureActivity(fidoMainActivity);
            // Blocks until setPassword or userPressBack releases the semaphore. It must therefore
            // never run on the UI thread, because the gesture activity needs that thread.
            acquireLock();
            if (!TextUtils.isEmpty(getPassword()))
                authCode = getPassword();
            // A back press releases the semaphore without setting a password, so that case ends up
            // here and returns null.
            if (authCode == null || authCode.isEmpty()) {
                Log.wtf(TAG, "## GestureUVT is null ##");
                return null;
            }
        } else {
            authCode = "12345";
        }
        // Only the SHA-256 digest of the gesture code is placed in fidoIn, never the raw code.
        authCode = SHAUtil.SHA256(authCode);
        return prepareFidoInForGesture(details, authCode, userName);
    }

    /**
     * 清除手势密码
     */
    public void cleanPassword() {
        this.password = null;
    }

    /**
     * 获取手势密码
     *
     * @return
     */
    public String getPassword() {
        return password;
    }

    /**
     * 释放 信号量锁
     */
    public void releaseLock() {
        semLock.release();
    }

    /**
     * 设置手势密码并释放信号量锁
     *
     * @param password
     */
    public void setPassword(String password) {
        // The password must be stored before the release, so the waiting thread reads the new
        // value after acquire returns.
        this.password = password;
        releaseLock();
    }

    /**
     * 设置手势页面类和请求码
     *
     * @param targetActivityClazz
     * @param requestCode
     */
    public void setTargetActivityClazzAndReqCode(Class<?> targetActivityClazz, int requestCode) {
        this.targetActivityClazz = targetActivityClazz;
        this.requestCode = requestCode;
    }

    public void userPressBack() {
        // The password is cleared before the release, so the waiter can't read one left over from
        // an earlier call.
        cleanPassword();
        releaseLock();
    }
}
