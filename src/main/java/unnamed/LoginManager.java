/*
 * Records a login or a logout in LoginPrefs and tells registered listeners. Both login methods
 * write the logged-in flag, time, user type, login mode, account number, user and token. They then
 * add the user to a stored set of past users and notify last. Listener sets are copy-on-write, and
 * both notify methods hand iteration to an RxJava task on the io scheduler, so callbacks run on an
 * io thread rather than the caller's. saveNaturalUser is the static path for replacing a stored
 * natural user's record.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide singleton that stores login state in LoginPrefs and notifies registered
 * OnLogoutListener and OnStatusChangedListener instances.
 */
public final class LoginManager {

    /**
     * Built when the class loads, so getInstance always returns this one instance.
     */
    private static LoginManager instance = new LoginManager();
    /**
     * Copy-on-write iteration walks a snapshot, so adding or removing a listener during a notify
     * pass neither affects that pass nor throws ConcurrentModificationException. Registering the
     * same listener twice keeps one entry.
     */
    private Set<TacSdk.OnLogoutListener> listeners = new CopyOnWriteArraySet<>();
    private Set<TacSdk.OnStatusChangedListener> statusListeners = new CopyOnWriteArraySet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public final void onCorpLogin(AuthType accountType, LoginUser<CorpUser> loginUser, String number) {
        LoginPrefs.setLoggedIn(true);
        LoginPrefs.saveLastLoginTime(System.currentTimeMillis());
        LoginPrefs.saveLastLoginType(UserType.CORPORATION);
        // The corp login mode is stored by enum name. commit() writes synchronously, unlike the
        // apply() used for the corp list below.
        LoginPrefs.prefs.edit().putString("corp_login_mode", accountType.name()).commit();
        LoginPrefs.putPref("last_login_corp", number).commit();
        LoginPrefs.saveCorpUser(loginUser.getUser());
        LoginPrefs.saveToken(loginUser.getToken());
        // 保存当前登录单位用户信息
        CorpUser user = loginUser.getUser();
        // Adds the user to the set read from LoginPrefs. Whether it counts as a duplicate depends on
        // CorpUser equality.
        Set<CorpUser> corps = LoginPrefs.getCorpSet();
        corps.add(user);
        // The whole set is written back as one Gson JSON string, replacing the previous list under
        // the same key.
        LoginPrefs.putPref("login_corp_lst", new Gson().toJson(corps)).apply();
        notifyLoginState(true);
    }

    public final void onNaturalLogin(AuthType accountType, LoginUser<NaturalUser> loginUser, String number) {
        LoginPrefs.setLoggedIn(true);
        LoginPrefs.saveLastLoginTime(System.currentTimeMillis());
        LoginPrefs.saveLastLoginType(UserType.NATURE);
        LoginPrefs.saveLoginMode(accountType);
        LoginPrefs.saveLastLoginNatural(number);
        LoginPrefs.saveNaturalUser(loginUser.getUser());
        LoginPrefs.saveToken(loginUser.getToken());
        addNaturalUser(loginUser.getUser());
        notifyLoginState(true);
    }

    public final void logout() {
        // Only the flag and token are cleared. The saved users, last login number, type and mode
        // stay in LoginPrefs.
        LoginPrefs.setLoggedIn(false);
        LoginPrefs.saveToken(null);
        notifyLoginState(false);
    }

    /**
     * 添加登录状态变化的监听器
     */
    public synchronized void addListener(TacSdk.OnLogoutListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除登录状态变化的监听器
     */
    public synchronized void removeListener(TacSdk.OnLogoutListener listener) {
        listeners.remove(listener);
    }

    /**
     * 通知所有登录状态变化的监听器
     */
    private synchronized void notifyLoginState(final boolean loggedIn) {
        // The listener loop runs later on an io thread, outside this method's lock; the
        // copy-on-write sets let addListener and removeListener run meanwhile.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object ignored) throws Exception {
                        for (Iterator<TacSdk.OnLogoutListener> iter = listeners.iterator(); iter.hasNext(); ) {
                            TacSdk.OnLogoutListener listener = iter.next();
                            // Only a logout reaches listeners. A login pass walks the set without
                            // calling anything.
                            if (!loggedIn) {
                                listener.onLogout();
                            }
                        }
                    }
                });
    }

    /**
     * 添加用户信息变化的监听器
     */
    public synchronized void addStatusListener(TacSdk.OnStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    /**
     * 移除用户信息变化的监听器
     */
    public synchronized void removeStatusListener(TacSdk.OnStatusChangedListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * 通知所有用户信息变化的监听器刷新资料
     */
    public final void notifyListeners() {
        // Not synchronized. refreshProfile runs for each status listener on an io thread, so
        // listeners are called off the main thread.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object ignored) throws Exception {
                        for (Iterator<TacSdk.OnStatusChangedListener> iter = statusListeners.iterator(); iter.hasNext(); ) {
                            TacSdk.OnStatusChangedListener listener = iter.next();
                            listener.refreshProfile();
                        }
                    }
                });
    }

    /**
     * 登录成功后保存当前登录自然人信息
     */
    private static void addNaturalUser(NaturalUser user) {
        Set<NaturalUser> naturals = LoginPrefs.getNaturalUserSet();
        // Set.add keeps an already-stored equal element, so a returning user with changed fields
        // leaves the older copy in the set.
        naturals.add(user);
        LoginPrefs.saveNaturalUserSet(naturals);
    }

    /**
     * 保存自然人到集合，已存在时先移除再添加
     */
    public static void saveNaturalUser(NaturalUser user) {
        Set<NaturalUser> users = LoginPrefs.getNaturalUserSet();
        // Removing first makes the following add store this new instance even when an equal one
        // exists. A plain add would keep the old object and its stale fields.
        if (users.contains(user)) {
            users.remove(user);
        }
        users.add(user);
        LoginPrefs.saveNaturalUserSet(users);
    }
}
