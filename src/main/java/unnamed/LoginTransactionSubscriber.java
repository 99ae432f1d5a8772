package unnamed;

import gov.valbenix.iam.tacsdk.api.Transaction;

final class LoginTransactionSubscriber implements ApiCallback {
    final NaturalLoginFragment2 fragment;
    final Observable2 observable;
    final AuthType authType;

    LoginTransactionSubscriber(NaturalLoginFragment2 fragment, Observable2 observable, AuthType authType) {
        this.fragment = fragment;
        this.observable = observable;
        this.authType = authType;
    }

    /**
     * The same login stream is resubscribed with a new observer. Because that also resets the
     * login mode, a failed retry can start verification again.
     */
    public void accept(Object value) throws Exception {
        Transaction transaction = (Transaction) value;
        new StringBuilder("accept:").append(transaction);
        observable.subscribe(fragment.createLoginObserver(authType));
    }
}
