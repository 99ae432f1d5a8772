package unnamed;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import gov.valbenix.iam.tacsdk.rpc.msg.EBLQrInfo;
import gov.valbenix.iam.third.wechat.WechatApi;

final class EblQrSubscriber extends MsgObserver<EBLQrInfo> {
     final CorpLoginFragment fragment;


     EblQrSubscriber(CorpLoginFragment fragment) {
          super();
          this.fragment = fragment;
     }

     @Override
     public void onSuccess(EBLQrInfo data) {
          // Takes the one answer to this launch, bound to the activity lifecycle so the
          // subscription ends with the activity.
          EventBus.observe(WXLaunchMiniProgram.Resp.class).take(1)
          .compose(LifecycleTransformer.forActivity(this.fragment.getActivity()).<WXLaunchMiniProgram.Resp>transformer())
          .subscribe(new EblLoginConsumer(this.fragment, data), new IgnoreErrorConsumer(this.fragment));

          WechatApi.launchMiniProgram(this.fragment.getContext(), data);
     }
}
