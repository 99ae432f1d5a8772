/*
 * Adds the shared RpcClient.userAgent string as a User-Agent header to each outgoing OkHttp
 * request, then passes it down the chain.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        // The request is immutable, so a copy is built; addHeader appends rather than replaces,
        // and OkHttp rejects a null header value.
        Request original = chain.request();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder()
                .addHeader("User-Agent", RpcClient.userAgent);

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
