/*
 * Lets through only Transaction events of type 11, the type the login fragment gives its level-3
 * real-name page.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.api.Transaction;

import io.reactivex.functions.Predicate;

final class TransactionTypeFilter implements Predicate {
    final NaturalLoginFragment2 fragment;

    TransactionTypeFilter(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    public boolean test(Object value) throws Exception {
        return ((Transaction)value).type == 11;
    }
}
