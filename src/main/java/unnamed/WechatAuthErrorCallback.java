/*
 * Error consumer of the one-shot Wechat auth subscription; an accepted error causes no further
 * action.
 */
package unnamed;

import io.reactivex.functions.Consumer;

final class WechatAuthErrorCallback implements Consumer {

    WechatAuthErrorCallback(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void accept(Object value) throws Exception {
    }

    final NaturalLoginFragment2 fragment;
}
