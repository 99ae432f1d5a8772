package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide singleton that stores login state in SpCache and notifies registered
 * LoginStateListener instances.
 */
public final class LoginManager {

    private static LoginManager instance = new LoginManager();
    private Set<TacSdk.LoginStateListener> listeners = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public final void onCorpLogin(AccountType accountType, LoginUser<CorpUser> loginUser, String number) {
        SpCache.setLoggedIn(true);
        SpCache.saveLastLoginTime(System.currentTimeMillis());
        SpCache.saveLastLoginType(AccountType2.CORPORATION);
        // Corp login mode and number are written with commit(), which writes synchronously, while
        // the corp list below uses apply(), which writes asynchronously.
        SpCache.prefs.edit().putString("corp_login_mode", accountType.name()).commit();
        SpCache.putPref("last_login_corp", number).commit();
        SpCache.saveCorpUser(loginUser.getUser());
        SpCache.saveToken(loginUser.getToken());
        // 保存当前登录单位用户信息
        CorpUser user = loginUser.getUser();
        // Adds the user to the set read from SpCache. Whether it counts as a duplicate depends on
        // CorpUser equality.
        Set<CorpUser> corps = SpCache.getCorpSet();
        corps.add(user);
        SpCache.putPref("login_corp_lst", new JsonUtil().toJson(corps)).apply();
        notifyLoginState(true);
    }

    public final void onNaturalLogin(AccountType accountType, LoginUser<NaturalUser> loginUser, String number) {
        SpCache.setLoggedIn(true);
        SpCache.saveLastLoginTime(System.currentTimeMillis());
        SpCache.saveLastLoginType(AccountType2.NATURE);
        SpCache.saveLoginMode(accountType);
        SpCache.saveLastLoginNatural(number);
        SpCache.saveNaturalUser(loginUser.getUser());
        SpCache.saveToken(loginUser.getToken());
        addNaturalUser(loginUser.getUser());
        // Listener callbacks run on the io scheduler, not on the caller's thread.
        notifyLoginState(true);
    }

    public final void logout() {
        SpCache.setLoggedIn(false);
        SpCache.saveToken(null);
        notifyLoginState(false);
    }

    /**
     * 添加登录状态变化的监听器
     */
    public synchronized void addListener(TacSdk.LoginStateListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除登录状态变化的监听器
     */
    public synchronized void removeListener(TacSdk.LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 通知所有登录状态变化的监听器
     */
    private synchronized void notifyLoginState(final boolean loggedIn) {
        // The listener loop runs later on an io thread, outside this method's lock, so it is not
        // guarded by the lock that addListener and removeListener hold.
        LoginSubject.just(0)
                .subscribeOn(SchedulerProvider.io())
                .subscribe(new ResultConsumer() {
                    @Override
                    public final void accept(Object p1) throws Exception {
                        for (Iterator<TacSdk.LoginStateListener> iter = listeners.iterator(); iter.hasNext(); ) {
                            TacSdk.LoginStateListener listener = iter.next();
                            // Listeners receive onLogout only. A login notification makes no call
                            // on them.
                            if (!loggedIn) {
                                listener.onLogout();
                            }
                        }
                    }
                });
    }

    public final void notifyListeners() {
        LoginSubject.just(0)
                .subscribeOn(SchedulerProvider.io())
                .subscribe(new ResultConsumer() {
                    @Override
                    public final void accept(Object p1) throws Exception {
                        for (Iterator<TacSdk.LoginStateListener> iter = listeners.iterator(); iter.hasNext(); ) {
                            TacSdk.LoginStateListener listener = iter.next();
                        }
                    }
                });
    }

    /**
     * 登录成功后保存当前登录自然人信息
     */
    private static void addNaturalUser(NaturalUser user) {
        Set<NaturalUser> naturals = SpCache.getNaturalUserSet();
        naturals.add(user);
        SpCache.saveNaturalUserSet(naturals);
    }

    /**
     * 保存自然人到集合，已存在时先移除再添加
     */
    public static void saveNaturalUser(NaturalUser user) {
        Set<NaturalUser> users = SpCache.getNaturalUserSet();
        // Remove then add replaces an equal entry already in the set with this instance, so the
        // newer user data is saved.
        if (users.contains(user)) {
            users.remove(user);
        }
        users.add(user);
        SpCache.saveNaturalUserSet(users);
    }
}
