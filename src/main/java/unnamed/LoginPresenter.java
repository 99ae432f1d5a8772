/*
 * Drives the login flows for corporate and natural users as RxJava chains. Each natural-user flow
 * first builds a SecHeader with buildCertParams, sometimes after a server activation check. It
 * then makes the login call, passes the result through realNameFilter, and reconciles the Hoofoo
 * binding through hoofooBindFilter. Each chain is composed with the fragment's transformer, stored
 * on the observer and then subscribed. The filter fields are per presenter, so its bindRequired
 * value applies to every natural-user flow it runs.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.hoofoo.android.client.util.SerializableObject;

import gov.valbenix.iam.tacsdk.TacSdk;
import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalAccount;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final
class LoginPresenter {
    /**
     * The fragment whose activity, transaction and transformer the chains use.
     */
    public BaseFragment activityProvider;
    /**
     * Read by HoofooBindFlow; the public constructor leaves it false.
     */
    boolean bindRequired;

    public
    LoginPresenter(BaseFragment fragment) {
        this(fragment, false);
    }

    private
    LoginPresenter(BaseFragment fragment, boolean bindRequired) {
        this.activityProvider = fragment;
        this.bindRequired = bindRequired;
    }

    public final
    void corpLogin(String username, String password, MsgObserver<LoginUser<CorpUser>> observer) {
        // The corporate chain skips buildCertParams and sends the saved deviceId directly;
        // corpTypeFilter then checks the account type.
        observer.messageStream = RpcClient.sdkService
            .corpLogin(LoginPrefs.getDeviceId(), username, password)
            .flatMap(corpTypeFilter)
            .compose(RpcClient.fragmentTransformer(activityProvider));
        observer.messageStream.subscribe(observer);
    }

    public
    Function<Msg<LoginUser<CorpUser>>, ObservableSource<Msg<LoginUser<CorpUser>>>> corpTypeFilter = new CorpTypeCheck(
        this);

    /**
     * Ends the chain with a RealException carrying the login data when the account reports
     * isRealName() as true; otherwise the message passes through unchanged.
     */
    public
    Function<Msg<LoginUser<NaturalUser>>, Msg<LoginUser<NaturalUser>>> realNameFilter
        = new Function<Msg<LoginUser<NaturalUser>>, Msg<LoginUser<NaturalUser>>>() {
        @Override
        public
        Msg<LoginUser<NaturalUser>> apply(Msg<LoginUser<NaturalUser>> msg) throws Exception {
            msg.validate();
            NaturalAccount account = msg.getData().getUser().getAccount();
            if (account.isRealName()) {
                throw new RealException("实名核验已失效，请重新实名核验", msg.getData());
            }
            return msg;
        }
    };

    /**
     * A single HoofooBindFlow per presenter, tied to this presenter's bindRequired.
     */
    public
    Function<Msg<LoginUser<NaturalUser>>, ObservableSource<Msg<LoginUser<NaturalUser>>>> hoofooBindFilter
        = new HoofooBindFlow(this);

    public final
    void fidoLogin(String userId, String authType, MsgObserver<LoginUser<NaturalUser>> messageCallback) {
        // No account is passed, so buildCertParams skips the activation call and the Hoofoo
        // fields. FidoAuthStep ignores the header it receives.
        messageCallback.messageStream = buildCertParams(null, false).flatMap(new FidoAuthStep(this, userId, authType))
                                                                    .map(realNameFilter).flatMap(hoofooBindFilter)
                                                                    .compose(RpcClient.fragmentTransformer(
                                                                        activityProvider));
        messageCallback.messageStream.subscribe(messageCallback);
    }

    public final
    void passwordLogin(String account, String password, MsgObserver<LoginUser<NaturalUser>> messageCallback) {
        // The header carries encrypted and signed device data only when the account maps to a
        // bound Hoofoo key; the two trailing arguments are passed as null.
        messageCallback.messageStream = buildCertParams(account, true)
            .flatMap(new Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>>() {
                @Override
                public
                ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
                    return RpcClient.sdkService
                        .natureLoginWithPassword(header.deviceId, header.data, header.signData, account, password,
                                                 null, null);
                }
            })
            .map(realNameFilter)
            .flatMap(hoofooBindFilter)
            .compose(RpcClient.fragmentTransformer(activityProvider));
        messageCallback.messageStream.subscribe(messageCallback);
    }

    public final
    void faceLogin(String account, final byte[] faceImg, MsgObserver<LoginUser<NaturalUser>> messageCallback) {
        // Base64.DEFAULT, unlike the NO_WRAP used for header values, inserts line breaks into the
        // encoded image.
        final String faceStr = Base64.encodeToString(faceImg, Base64.DEFAULT);
        messageCallback.messageStream = buildCertParams(account, true)
            .flatMap(new Function<SecHeader, ObservableSource<Msg<LoginUser<NaturalUser>>>>() {
                @Override
                public
                ObservableSource<Msg<LoginUser<NaturalUser>>> apply(SecHeader header) throws Exception {
                    return RpcClient.sdkService.natureLoginWithFace(header.deviceId, header.data, header.signData,
                                                                    account, DeviceIdProvider.getPictureControlsVersion(), faceStr);
                }
            })
            .map(realNameFilter)
            .flatMap(hoofooBindFilter)
            .compose(RpcClient.fragmentTransformer(activityProvider));
        messageCallback.messageStream.subscribe(messageCallback);
    }

    /**
     * Produces the SecHeader for a login. With a non-empty account, the server activation check
     * runs first, and an exception from its validate() ends the chain before any login call. With
     * addHoofooData and a locally bound key, the header also gets the Base64 of the encrypted
     * deviceId. If HoofooManager is enabled, it gets the Base64 signature as well.
     */
    public final
    Observable<SecHeader> buildCertParams(String account, final boolean addHoofooData) {
        Observable<Msg<Void>> check;

        // For a null or empty account, a message built here with code SUCCESS_0 is emitted instead
        // of calling the server, so no request is sent.
        if (TextUtils.isEmpty(account)) {
            check = Observable.create(new ObservableOnSubscribe<Msg<Void>>() {
                @Override
                public
                void subscribe(ObservableEmitter<Msg<Void>> emitter) throws Exception {
                    Msg<Void> msg = new Msg<>();
                    msg.setCode(Msg.SUCCESS_0);
                    emitter.onNext(msg);
                }
            });
        } else {
            check = needActivate(account);
        }

        return check.map(new Function<Msg<Void>, SecHeader>() {
            @Override
            public
            SecHeader apply(Msg<Void> msg) throws Exception {
                msg.validate();
                final SecHeader secHeader = new SecHeader();
                secHeader.deviceId = LoginPrefs.getDeviceId();
                if (addHoofooData) {
                    Set<NaturalUser> users = LoginPrefs.getNaturalUserSet();
                    // Each saved user adds three keys (login number, cert and mobile), all mapping
                    // to its certKey, so the typed account may be any of them; a later user
                    // sharing an identifier overwrites the earlier entry.
                    Map<String, String> keyMap = new HashMap<>();
                    if (users != null) {
                        for (NaturalUser user : users) {
                            NaturalAccount account = user.getAccount();
                            String key = account.getCertKey();
                            keyMap.put(account.getLoginNo(), key);
                            keyMap.put(account.getCert(), key);
                            keyMap.put(account.getMobile(), key);
                        }
                    }
                    // An account that matches none of the keys yields null here.
                    final String certKey = keyMap.get(account);
                    if (HoofooManager.getInstance().isBound(certKey)) {
                        // The data field is the deviceId encrypted with the bound key.
                        byte[] data = HoofooManager.getInstance().encrypt(certKey, secHeader.deviceId);
                        secHeader.data = Base64.encodeToString(data, Base64.NO_WRAP);
                        HoofooManager manager = HoofooManager.getInstance();
                        byte[] signData;
                        // The signer id and options are derived from certKey; with HoofooManager
                        // disabled, the header carries data but no signature.
                        if (manager.enabled) {
                            signData = manager.client.sign(HoofooManager.signerIdFor(certKey), data,
                                                           HoofooManager.signOptionFor(certKey));
                        } else {
                            signData = null;
                        }
                        if (TacSdk.isDebug()) {
                            // hex dumps are built in debug mode only and not written anywhere
                            String dataHex = "dataHex:" + SerializableObject.bytesToHexString(data);
                            String signHex = "dataSignHex:" + SerializableObject.bytesToHexString(signData);
                        }
                        // NO_WRAP keeps each header value on one line. With no signature there
                        // is no signData.
                        secHeader.signData = signData == null ? null : Base64.encodeToString(signData, Base64.NO_WRAP);
                    }
                }

                // When addHoofooData is false or the key is not bound, only deviceId has been set
                // on the header here.
                return secHeader;
            }
        });
    }

    /**
     * Asks the server whether this login number needs activation; buildCertParams validates the
     * reply.
     */
    private static
    Observable<Msg<Void>> needActivate(String loginNo) {
        return RpcClient.sdkService.natureNeedActivate(loginNo);
    }

}
