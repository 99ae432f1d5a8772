/*
 * Starts the EBL login once the mini-program reply arrives. The qrid from the earlier QR info is
 * sent with the device id, filtered and bound like the nature login in CorpLoginFragment, and the
 * result goes to a CORP_EBL callback.
 */
package unnamed;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import gov.valbenix.iam.tacsdk.rpc.msg.CorpUser;
import gov.valbenix.iam.tacsdk.rpc.msg.EBLQrInfo;
import gov.valbenix.iam.tacsdk.rpc.msg.LoginUser;

import io.reactivex.functions.Consumer;

final class EblLoginConsumer implements Consumer<WXLaunchMiniProgram.Resp> {
     final CorpLoginFragment fragment;
     final EBLQrInfo data;


     EblLoginConsumer(CorpLoginFragment fragment, EBLQrInfo data) {
          this.fragment = fragment;
          this.data = data;
     }
     
     @Override
     public void accept(WXLaunchMiniProgram.Resp resp) throws Exception {
          // The reply's contents are never read; its arrival alone triggers the login.
          LoginPresenter loginPresenter = this.fragment.loginPresenter;
          String qrid = this.data.getQrid();
          MsgObserver<LoginUser<CorpUser>> msgObserver = this.fragment.createLoginCallback(AuthType.CORP_EBL);
          
          // the observer keeps the stream it is subscribed to
          (msgObserver.messageStream = RpcClient.sdkService.corpLoginWithEBL(LoginPrefs.getDeviceId(), qrid)
                    .flatMap(loginPresenter.corpTypeFilter)
                    .compose(RpcClient.fragmentTransformer(loginPresenter.activityProvider))).subscribe(msgObserver);
     }
}
