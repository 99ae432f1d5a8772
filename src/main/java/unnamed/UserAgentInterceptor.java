package unnamed;

import java.io.IOException;

/**
 * Adds RpcClient.userAgent to every request, so it must be set before the client sends anything.
 */
public final class UserAgentInterceptor implements HttpInterceptor {
    @Override
    public final HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest original = chain.request();

        // Request customization: add request headers
        HttpRequest.Builder requestBuilder = original.newBuilder()
                .addHeader("User-Agent", RpcClient.userAgent);

        HttpRequest request = requestBuilder.build();
        return chain.proceed(request);
    }
}
