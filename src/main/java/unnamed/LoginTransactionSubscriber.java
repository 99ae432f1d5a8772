/*
 * Replays a stored login stream when the real-name transaction arrives, subscribing a new login
 * observer of the original auth type.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.api.Transaction;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

final class LoginTransactionSubscriber implements Consumer {
    final NaturalLoginFragment2 fragment;
    final Observable observable;
    final AuthType authType;

    LoginTransactionSubscriber(NaturalLoginFragment2 fragment, Observable observable, AuthType authType) {
        this.fragment = fragment;
        this.observable = observable;
        this.authType = authType;
    }

    public void accept(Object value) throws Exception {
        Transaction transaction = (Transaction) value;
        new StringBuilder("accept:").append(transaction);
        // createLoginObserver also resets the fragment transaction's login mode to this auth type
        // before the replay.
        observable.subscribe(fragment.createLoginObserver(authType));
    }
}
