package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 拦截器 加盐生成签名
 */
public final class SignInterceptor implements rx_2 {

    @Override
    public final sf O000000o(rx_2.O000000o chain) throws IOException {

        sd request;
        // Only requests to the Retrofit base host are rewritten and signed; others pass through as
        // they are.
        if (chain.O000000o().O000000o.O00000Oo.equals(ApiClient.retrofit.baseUrl().O00000Oo)) {
            // require appId and salt
            final AppEnv config = ApiClient.config;
            // Without a config nothing is signed and the request is sent unchanged.
            if (config != null) {
                // 获取请求体
                final se body = chain.O000000o().O00000o;
                // 获取请求构造器
                sd.O000000o builder = chain.O000000o().O000000o();
                // 添加时间戳
                final String timestamp = String.valueOf(System.currentTimeMillis());
                // 生成随机数
                final String nonce = UUID.randomUUID().toString();

                // 获取请求头
                rv headers = chain.O000000o().O00000o0;
                // 创建请求头构造器
                rv.O000000o headersBuilder = new rv.O000000o();
                // Each header is copied under its mapped name; names without an entry stay the
                // same.
                for (int i = 0; i < headers.O000000o.length / 2; i++) {
                    final String name = headers.O000000o(i);
                    final String value = headers.O00000Oo(i);
                    headersBuilder.O000000o(FieldNameMapper.mapFieldName(name), value);
                }
                //添加请求头
                headersBuilder.O000000o(FieldNameMapper.mapFieldName("dataStamp"), timestamp);
                // Timestamp, nonce and accessId go both into headers and into the signed
                // parameters, so the server can recompute the signature.
                headersBuilder.O000000o(FieldNameMapper.mapFieldName("nonce"), nonce);
                headersBuilder.O000000o(FieldNameMapper.mapFieldName("accessId"), config.accessId);

                // 生成请求参数
                final Map<String, String> params = new HashMap<>();

                // Parameter keys use the mapped names, matching what is actually sent.
                params.put(FieldNameMapper.mapFieldName("dataStamp"), timestamp);
                params.put(FieldNameMapper.mapFieldName("nonce"), nonce);
                params.put(FieldNameMapper.mapFieldName("accessId"), config.accessId);

                // paths
                rw oldUrl = chain.O000000o().O000000o;
                rw.O000000o urlBuilder = new rw.O000000o();
                urlBuilder.O00000Oo(oldUrl.O00000Oo)
                        .O000000o(oldUrl.O00000o0)
                        .O000000o(oldUrl.O000000o)
                        .O0000OOo = oldUrl.O00000oo != null ? rw.O000000o(oldUrl.O00000oo, "", false, false, false, false) : null;


                // 获取路径列表
                String paths = oldUrl.O00000oO();
                if (paths == null) {
                    throw new NullPointerException("encodedPathSegments == null");
                }
                urlBuilder.O000000o(paths, true);
                // Drops the leading empty segment produced by the leading slash; an empty list
                // gets one empty segment so the URL keeps a root path.
                urlBuilder.O00000oo.remove(0);
                if (urlBuilder.O00000oo.isEmpty()) {
                    urlBuilder.O00000oo.add("");
                }


                // Query values are stored as name, value pairs, hence the halving.
                int encodedQueryNameCount = oldUrl.O00000oO != null ? oldUrl.O00000oO.size() / 2 : 0;
                for (int i = 0; i < encodedQueryNameCount; i++) {
                    // query
                    String name = oldUrl.O000000o(i);
                    String value = oldUrl.O00000Oo(i);
                    urlBuilder.O000000o(FieldNameMapper.mapFieldName(name), value);
                }

                rw newUrl = urlBuilder.O00000Oo();

                // Reads the rebuilt URL so the signed names match the mapped ones sent.
                for (int i = 0; i < encodedQueryNameCount; i++) {
                    // query
                    String key = newUrl.O000000o(i);
                    String value = newUrl.O00000Oo(i);
                    params.put(key, value);
                }

                // body
                if (body instanceof rt) {
                    rt formBody = (rt) body;
                    rt.O000000o formBodyBuilder = new rt.O000000o();
                    int bodyFieldCount = formBody.O000000o.size();
                    for (int i = 0; i < bodyFieldCount; i++) {
                        String key = formBody.O000000o(i);
                        String value = formBody.O00000Oo(i);
                        formBodyBuilder.O000000o(FieldNameMapper.mapFieldName(key), value);
                    }

                    rt newFormBody = formBodyBuilder.O000000o();
                    // GET and other methods keep their original body; only POST, PUT and DELETE
                    // get the remapped form.
                    switch (chain.O000000o().O00000Oo) {
                        case "POST":
                            builder.O000000o("POST", newFormBody);
                            break;
                        case "PUT":
                            builder.O000000o("PUT", newFormBody);
                            break;
                        case "DELETE":
                            builder.O000000o("DELETE", newFormBody);
                            break;
                        default:break;
                    }

                    for (int i = 0; i < bodyFieldCount; i++) {
                        String key = newFormBody.O000000o(i);
                        String value = newFormBody.O00000Oo(i);
                        params.put(key, value);
                    }



                    if (TacSdk.isDebug()) {
                        new StringBuilder().append("sign params:").append(params);
                    }
                }

                // 添加签名
                String name = FieldNameMapper.mapFieldName("dataSign");
                String value = "";
                // Parameters sorted by key, then the sign key appended; the server must build the
                // same string for the signature to match.
                String src = QueryStringBuilder.buildSortedQuery(params) + config.signKey;
                final String signAlg = "SM3";
                // Fixed to SM3; the other branches only run if signAlg changes, and MD5 would send
                // an empty signature.
                switch (signAlg) {
                    case "MD5":
                        break;
                    case "SM3":
                        byte[] SM3dat = new byte[32];
                        byte[] tmpSM3 = null;
                        byte[] src1;
                        // Uses the platform default charset; non-ASCII values hash differently if
                        // that charset differs from the server's.
                        src1 = src.getBytes();
                        IncrementalDigest digest = new IncrementalDigest();
                        digest.update(src1, src1.length);
                        tmpSM3 = digest.digest();
                        // SM3 yields 32 bytes, so the copy fills the whole buffer.
                        System.arraycopy(tmpSM3, 0, SM3dat, 0, tmpSM3.length);
                        value = ByteEncoder.encode(SM3dat);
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
                headersBuilder.O000000o(name,value);
                // Headers and URL replace the originals only after the signature is added.
                builder.O000000o(headersBuilder.O000000o());
                builder.O000000o(newUrl);
                request = builder.O000000o();
            } else {
                request = chain.O000000o();
            }
        } else {
            request = chain.O000000o();
        }
        return chain.O000000o(request);
    }
}
