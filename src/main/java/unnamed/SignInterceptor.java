/*
 * Rewrites and signs outgoing OkHttp requests bound for the Retrofit base host when
 * RpcClient.config is set; every other request proceeds untouched. Header, query and form field
 * names are renamed through FieldNameMapper, and a timestamp, a random nonce and the accessId are
 * added as headers. The same three values, the renamed query parameters and the renamed form
 * fields are gathered into one map. That map becomes a sorted query string, salted with signKey,
 * hashed with IncrementalDigest and sent as one more header.
 */
package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 拦截器 加盐生成签名
 */
public final class SignInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {

        Request request;
        // Only the host is compared, so the scheme, port and path of the base URL play no part.
        // RpcClient.retrofit must already be set when the first request passes through.
        if (chain.request().url().host().equals(RpcClient.retrofit.baseUrl().host())) {
            // require appId and salt
            final AppEnv config = RpcClient.config;
            if (config != null) {
                // 获取请求体
                final RequestBody body = chain.request().body();
                // 获取请求构造器
                Request.Builder builder = chain.request().newBuilder();
                // 添加时间戳
                final String timestamp = String.valueOf(System.currentTimeMillis());
                // 生成随机数
                final String nonce = UUID.randomUUID().toString();

                // 获取请求头
                Headers headers = chain.request().headers();
                // 创建请求头构造器
                Headers.Builder headersBuilder = new Headers.Builder();
                for (int i = 0; i < headers.size(); i++) {
                    final String name = headers.name(i);
                    final String value = headers.value(i);
                    // Existing headers keep their values but get mapped names, and a name missing
                    // from the table stays as it is.
                    headersBuilder.add(FieldNameMapper.mapFieldName(name), value);
                }
                //添加请求头
                headersBuilder.add(FieldNameMapper.mapFieldName("dataStamp"), timestamp);
                headersBuilder.add(FieldNameMapper.mapFieldName("nonce"), nonce);
                headersBuilder.add(FieldNameMapper.mapFieldName("accessId"), config.accessId);

                // 生成请求参数
                final Map<String, String> params = new HashMap<>();

                // The keys are mapped names, the same ones the headers use.
                params.put(FieldNameMapper.mapFieldName("dataStamp"), timestamp);
                params.put(FieldNameMapper.mapFieldName("nonce"), nonce);
                params.put(FieldNameMapper.mapFieldName("accessId"), config.accessId);

                // paths
                HttpUrl oldUrl = chain.request().url();
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                // Only host, port, scheme and fragment are copied here; the path and query are
                // rebuilt below.
                urlBuilder.host(oldUrl.host())
                        .port(oldUrl.port())
                        .scheme(oldUrl.scheme())
                        .fragment(oldUrl.fragment());


                // 获取路径列表
                String paths = oldUrl.encodedPath();
                urlBuilder.addEncodedPathSegments(paths);
                // Removes the first segment of the path built from the old encoded path.
                urlBuilder.removePathSegment(0);


                int encodedQueryNameCount = oldUrl.querySize();
                for (int i = 0; i < encodedQueryNameCount; i++) {
                    // query
                    String name = oldUrl.queryParameterName(i);
                    String value = oldUrl.queryParameterValue(i);
                    // queryParameterValue returns the decoded value, and addQueryParameter encodes
                    // it again under the mapped name.
                    urlBuilder.addQueryParameter(FieldNameMapper.mapFieldName(name), value);
                }

                HttpUrl newUrl = urlBuilder.build();

                // The builder started with no query, so index i in the new URL is the parameter
                // added in the loop above, now under its mapped name.
                for (int i = 0; i < encodedQueryNameCount; i++) {
                    // query
                    String key = newUrl.queryParameterName(i);
                    String value = newUrl.queryParameterValue(i);
                    // A later put with the same key replaces the earlier one. A query parameter
                    // whose mapped name matches a generated field therefore overrides that field
                    // in the signed map, but not in the header.
                    params.put(key, value);
                }

                // body
                if (body instanceof FormBody) {
                    FormBody formBody = (FormBody) body;
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    int bodyFieldCount = formBody.size();
                    for (int i = 0; i < bodyFieldCount; i++) {
                        String key = formBody.name(i);
                        String value = formBody.value(i);
                        formBodyBuilder.add(FieldNameMapper.mapFieldName(key), value);
                    }

                    FormBody newFormBody = formBodyBuilder.build();
                    // The renamed body is attached only for POST, PUT and DELETE; for any other
                    // method the builder keeps the request's existing body.
                    switch (chain.request().method()) {
                        case "POST":
                            builder.method("POST", newFormBody);
                            break;
                        case "PUT":
                            builder.method("PUT", newFormBody);
                            break;
                        case "DELETE":
                            builder.method("DELETE", newFormBody);
                            break;
                        default:break;
                    }

                    // Form fields are added last, so they override any query or generated value
                    // that has the same mapped name.
                    for (int i = 0; i < bodyFieldCount; i++) {
                        String key = newFormBody.name(i);
                        String value = newFormBody.value(i);
                        params.put(key, value);
                    }



                    if (TacSdk.isDebug()) {
                        new StringBuilder().append("sign params:").append(params);
                    }
                }

                // 添加签名
                String name = FieldNameMapper.mapFieldName("dataSign");
                String value = "";
                // The source string is the sorted query built from every collected param, with
                // signKey appended directly after it.
                String src = QueryStringBuilder.buildSortedQuery(params) + config.signKey;
                final String signAlg = "SM3";
                switch (signAlg) {
                    case "MD5":
                        break;
                    case "SM3":
                        // The hash is copied into a 32-byte buffer. A longer hash would make
                        // arraycopy throw, and a shorter one would leave zero bytes at the end of
                        // what is encoded.
                        byte[] sm3Bytes = new byte[32];
                        byte[] hash = null;
                        byte[] srcBytes;
                        // getBytes with no argument uses the platform's default charset, so
                        // non-ASCII values are hashed in that encoding.
                        srcBytes = src.getBytes();
                        IncrementalDigest digest = new IncrementalDigest();
                        digest.update(srcBytes, srcBytes.length);
                        hash = digest.digest();
                        System.arraycopy(hash, 0, sm3Bytes, 0, hash.length);
                        value = ByteEncoder.encode(sm3Bytes);
                        break;
                    case "SHA1":
                        value = HashUtils.sha1(src);
                        break;
                    case "SHA256":
                        value = HashUtils.sha256(src);
                        break;
                    case "SHA512":
                        value = HashUtils.sha512(src);
                        break;
                    default:
                        break;
                }
                // The signature header takes the mapped name for dataSign and is added after all
                // the other headers.
                headersBuilder.add(name,value);
                // builder.headers replaces the whole header set of the request with the rebuilt
                // one.
                builder.headers(headersBuilder.build());
                builder.url(newUrl);
                request = builder.build();
            } else {
                request = chain.request();
            }
        } else {
            request = chain.request();
        }
        return chain.proceed(request);
    }
}
