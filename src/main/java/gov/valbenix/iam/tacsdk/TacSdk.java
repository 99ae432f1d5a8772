/*
 * Sets up the SDK's shared state and opens its screens. init fills static fields of RpcClient,
 * SdkConfig and LoginPrefs: the application, base URL, environment, User-Agent text, login
 * preferences, and a Retrofit service built on an OkHttp client; the other entry points read that
 * state or hand listeners to the LoginManager singleton. setDebug has to run before init for HTTP
 * body logging, since init reads the flag once, when it builds the client.
 */
package gov.valbenix.iam.tacsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gov.valbenix.iam.tacsdk.api.TacSdkService;
import gov.valbenix.iam.tacsdk.api.UiConf;
import gov.valbenix.iam.tacsdk.ui.LoginActivity;
import gov.valbenix.iam.tacsdk.ui.ProfileActivity;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AnnotatedStringConverter;
import unnamed.AppEnv;
import unnamed.DateConverter;
import unnamed.LoginManager;
import unnamed.LoginPrefs;
import unnamed.LongLogPrinter;
import unnamed.RpcClient;
import unnamed.SdkConfig;
import unnamed.SignInterceptor;
import unnamed.UserAgentInterceptor;

/**
 * SDK入口：初始化网络和登录缓存，打开登录和用户信息界面
 */
public final class TacSdk {

    /**
     * Mirrors SdkConfig.debug, which setDebug sets at the same time.
     */
    private static boolean debug;

    /**
     * 退出登录的监听器
     */
    public interface OnLogoutListener {
        void onLogout();
    }

    /**
     * 用户信息变化（如修改手机号、登录名、实名等级）后刷新资料的监听器
     */
    public interface OnStatusChangedListener {
        void refreshProfile();
    }

    public static void setDebug(boolean debug) {
        TacSdk.debug = debug;
        SdkConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * 初始化SDK：登录缓存、OkHttp（User-Agent、签名、日志拦截器）和指向host的Retrofit服务
     *
     * @param application 应用
     * @param host        服务器地址
     */
    public static void init(Application application, String host) {
        RpcClient.application = application;
        // Paths are appended to baseUrl with their own leading '/'
        SdkConfig.environment.baseUrl = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        RpcClient.config = AppEnv.ENV;
        // Takes the form "TacSdk/<package name> (Android <release>)".
        RpcClient.userAgent = "TacSdk/" + application.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
        // Login state is kept in the private preferences file tacsdk_login.
        LoginPrefs.prefs = application.getSharedPreferences("tacsdk_login", Context.MODE_PRIVATE);

        // OkHttp application interceptors run in the order added, so the logging one, added last,
        // sees the request after the User-Agent and signing interceptors have changed it; without
        // debug it logs nothing.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new HttpLoggingInterceptor(new LongLogPrinter())
                        .setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
        // Date fields go through DateConverter instead of Gson's default date handling.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateConverter()).create();
        // Retrofit asks converter factories in order, so the annotated-string converter gets first
        // pick before Gson, which accepts any type; the RxJava2 adapter lets service methods
        // return RxJava 2 types.
        RpcClient.retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(AnnotatedStringConverter.ConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        RpcClient.sdkService = RpcClient.retrofit.create(TacSdkService.class);
    }

    /**
     * 是否已登录：登录标记已设置且保存有token
     */
    public static boolean isLogin() {
        // Both the login flag and a stored token are needed; a flag with no token counts as logged
        // out.
        return LoginPrefs.isLoggedIn() && LoginPrefs.getToken() != null;
    }

    /**
     * 打开登录界面：UiConf设置的登录Intent，未设置时为SDK的登录界面
     */
    public static void openLoginActivity(Activity activity) {
        Intent intent = UiConf.getLoginIntent();
        activity.startActivity(intent != null ? intent : LoginActivity.createIntent(activity));
    }

    /**
     * 打开用户信息界面：UiConf设置的用户信息Intent，未设置时为SDK的用户信息界面
     */
    public static void openLoginUserProfileActivity(Activity activity) {
        Intent intent = UiConf.getProfileIntent();
        activity.startActivity(intent != null ? intent : ProfileActivity.createIntent(activity));
    }

    public static void addOnStatusChangedListener(OnStatusChangedListener listener) {
        LoginManager.getInstance().addStatusListener(listener);
    }

    public static void removeOnStatusChangedListener(OnStatusChangedListener listener) {
        LoginManager.getInstance().removeStatusListener(listener);
    }
}
