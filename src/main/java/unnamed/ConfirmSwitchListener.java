/*
 * Handles the OK button of the corporation switch dialog: it dismisses the dialog, asks the SDK
 * service to switch to the chosen corporation using the device id, the current token serial and
 * that corporation's certificate serial, and passes the reply to CorpSwitchSubscriber.
 */
package unnamed;

import android.content.DialogInterface;

import gov.valbenix.iam.tacsdk.rpc.msg.MyCorp;

final class ConfirmSwitchListener implements DialogInterface.OnClickListener {

    final MyCorp           corp;
    final CorpListFragment fragment;

    ConfirmSwitchListener(CorpListFragment fragment, MyCorp corp) {
        this.fragment = fragment;
        this.corp = corp;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RpcClient.sdkService.corpSwitch(LoginPrefs.getDeviceId(),
                                        LoginPrefs.getToken().getTokenSNO(),
                                        corp.getCertificateSno())
                 .compose(RpcClient.fragmentTransformer(fragment))
                 .subscribe(new CorpSwitchSubscriber(fragment));
    }
}
