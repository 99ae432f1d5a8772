package unnamed;

/**
 * This receives EventBus errors and ignores them, so no message is shown.
 */
final class WechatAuthErrorCallback implements ApiCallback {

    WechatAuthErrorCallback(NaturalLoginFragment2 fragment) {
        this.fragment = fragment;
    }

    public final void accept(Object value) throws Exception {
    }

    final NaturalLoginFragment2 fragment;
}
