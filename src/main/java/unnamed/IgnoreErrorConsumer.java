/*
 * Takes errors from the mini-program reply subscription and drops them, so a failed wait ends
 * without further handling.
 */
package unnamed;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer implements Consumer<Throwable> {
     final CorpLoginFragment fragment;


     IgnoreErrorConsumer(CorpLoginFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void accept(Throwable throwable) throws Exception {
          
     }
}
