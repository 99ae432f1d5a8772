/*
 * Logs in with the Hoofoo account tapped in the picker: the row's mobile builds certificate
 * parameters, then Hoofoo login, real-name and Hoofoo-bind steps run into a fresh login observer,
 * and the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

final class HoofooAccountClickListener implements DialogInterface.OnClickListener {
    final NaturalLoginFragment2 fragment;
    final List accounts;

    HoofooAccountClickListener(NaturalLoginFragment2 fragment, List accounts) {
        this.fragment = fragment;
        this.accounts = accounts;
    }

    public final void onClick(DialogInterface dialog, int which) {
        LoginPresenter presenter = fragment.loginPresenter;
        // The tapped index points into accounts in dialog order, since the dialog items were built
        // from this same list.
        String mobile = (String) accounts.get(which);
        MsgObserver observer = fragment.createLoginObserver(AuthType.HOOFOO);

        (observer.messageStream = presenter.buildCertParams(mobile, true)
                .flatMap(new HoofooLoginStep(presenter, mobile))
                .map(presenter.realNameFilter)
                .flatMap(presenter.hoofooBindFilter)
                .compose(RpcClient.fragmentTransformer(presenter.activityProvider)))
                .subscribe(observer);
        dialog.dismiss();
    }
}
