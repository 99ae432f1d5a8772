/*
 * A settings screen for four FIDO sign-in types: fingerprint, gesture, face and voice. During
 * setup it builds one status message whose Boolean array has a slot for each type, seeded with
 * device support. It then chains an RxJava flatMap query for each supported type, and each query
 * overwrites its own slot. StatusCallback stores and shows the final array. Tapping an item sends
 * an enable or disable request for that type, and that type's callback changes the tick only when
 * the reply reports success.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import gov.valbenix.iam.tacsdk.rpc.msg.Msg;
import gov.valbenix.iam.tacsdk.rpc.msg.NaturalUser;
import gov.valbenix.iam.tacsdk.widget.InfoItemView;

import io.reactivex.Observable;

public final class FidoSettingsFragment extends BaseFragment implements View.OnClickListener {
    private NaturalUser user;
    /**
     * Every query step and every enable or disable call sends this id with its request.
     */
    String userId;

    /**
     * These fields are package-visible so that the query and reply callbacks can set the ticks
     * directly.
     */
    InfoItemView fingerprintItem;
    InfoItemView gestureItem;
    InfoItemView faceItem;
    InfoItemView voiceItem;

    @Override
    protected final void initViews() {
        super.initViews();

        fingerprintItem = (InfoItemView) findView(R.id.tacsdk_fingerprint);
        gestureItem = (InfoItemView) findView(R.id.tacsdk_gesture);
        faceItem = (InfoItemView) findView(R.id.tacsdk_3dface);
        voiceItem = (InfoItemView) findView(R.id.tacsdk_voice);

        // Each item reaches onClick through ClickUtils.debounce, and onClick tells the items apart
        // by view id.
        faceItem.setOnClickListener(ClickUtils.debounce(this));
        voiceItem.setOnClickListener(ClickUtils.debounce(this));
        fingerprintItem.setOnClickListener(ClickUtils.debounce(this));
        gestureItem.setOnClickListener(ClickUtils.debounce(this));

        // query fingerprint, gesture, faceId and voiceId status for the supported ones
        Boolean[] data = new Boolean[4];
        // The slot order is fixed: 0 fingerprint, 1 gesture, 2 face, 3 voice. The result mappers
        // and StatusCallback index by this same order. A type without device support keeps its
        // value from here and is never queried.
        data[0] = FidoSupport.isFingerprintSupported();
        data[1] = FidoSupport.isGestureSupported();
        data[2] = FidoSupport.isFaceSupported();
        data[3] = FidoSupport.isVoiceSupported();

        Msg<Boolean[]> result = new Msg<>();
        result.setCode(Msg.SUCCESS_0);
        result.setData(data);

        // Query steps are added only for supported types, and they run one after another, because
        // each flatMap gets the message only after the previous query has mapped it. For example,
        // if only fingerprint and face are supported, the chain is just, then FingerprintQuery,
        // then FaceQuery, and slots 1 and 3 keep their support values.
        Observable observable = Observable.just(result);
        if (data[0])
            observable = observable.flatMap(new FingerprintQuery(this));
        if (data[1])
            observable = observable.flatMap(new GestureQuery(this));
        if (data[2])
            observable = observable.flatMap(new FaceQuery(this));
        if (data[3])
            observable = observable.flatMap(new VoiceQuery(this));

        // Nothing runs until this subscribe. StatusCallback then gets the filled array by way of
        // ResponseTransformer.
        observable.compose(new ResponseTransformer())
                .subscribe(new StatusCallback(this));
    }


    @Override
    public final void onClick(View v) {
        // Every branch follows one pattern. It shows a toast and stops when the device lacks
        // support. Otherwise it sends disable if the item is ticked and enable if it is not, using
        // the same type code as that type's status query.
        if (v.getId() == R.id.tacsdk_fingerprint) {
            if (!FidoSupport.isFingerprintSupported()) {
                Toast.makeText(getContext(), R.string.tacsdk_fido_no_support_fingerprint, Toast.LENGTH_SHORT).show();
                return;
            }
            // The tick is not flipped here. Only the matching callback changes it, and only on a
            // success status, so a failed request leaves the item as it is shown.
            if (fingerprintItem.arrowView.isChecked())
                FidoSupport.disable(getActivity(), userId, "00")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new FingerprintDisableCallback(this));
            else
                FidoSupport.enable(getActivity(), userId, "00")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new FingerprintEnableCallback(this));
        } else if (v.getId() == R.id.tacsdk_gesture) {
            if (!FidoSupport.isGestureSupported()) {
                Toast.makeText(getContext(), R.string.tacsdk_fido_no_support_gesture, Toast.LENGTH_SHORT).show();
                return;
            }
            if (gestureItem.arrowView.isChecked())
                FidoSupport.disable(getActivity(), userId, "03")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new GestureDisableCallback(this));
            else
                FidoSupport.enable(getActivity(), userId, "03")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new GestureEnableCallback(this));
        } else if (v.getId() == R.id.tacsdk_3dface) {
            if (!FidoSupport.isFaceSupported()) {
                Toast.makeText(getContext(), R.string.tacsdk_fido_no_support_face, Toast.LENGTH_SHORT).show();
                return;
            }
            if (faceItem.arrowView.isChecked())
                FidoSupport.disable(getActivity(), userId, "02")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new FaceDisableCallback(this));
            else
                FidoSupport.enable(getActivity(), userId, "02")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new FaceEnableCallback(this));
        } else if (v.getId() == R.id.tacsdk_voice) {
            if (!FidoSupport.isVoiceSupported()) {
                Toast.makeText(getContext(), R.string.tacsdk_fido_no_support_voice, Toast.LENGTH_SHORT).show();
                return;
            }
            if (voiceItem.arrowView.isChecked())
                FidoSupport.disable(getActivity(), userId, "11")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new VoiceDisableCallback(this));
            else
                FidoSupport.enable(getActivity(), userId, "11")
                        .compose(RpcClient.fragmentTransformer(this))
                        .subscribe(new VoiceEnableCallback(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id comes from the stored logged-in user's extra info. It is kept in a field
        // because every later query and click handler reads it.
        user = LoginPrefs.getNaturalUser();
        userId = user.getExtInfo().getUserId();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tacsdk_frg_fido, container, false);
    }
}
