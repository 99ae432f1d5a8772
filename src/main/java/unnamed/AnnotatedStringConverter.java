/*
 * Turns the String values of Retrofit method parameters into the strings that are sent, deciding
 * for each parameter from its annotations. The nested factory gives Retrofit a converter only for
 * String types. The constructor scans the annotations once. convert then either encrypts the value
 * with the appId of RpcClient.config, replaces it with the stored login token number, or returns
 * it unchanged.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * String字符串的转换器
 */
public final class AnnotatedStringConverter implements Converter<String, String> {

    /**
     * 是否需要加密
     */
    private boolean encrypted;
    /**
     * 是否需要添加Token
     */
    private boolean tokenRequired;


    /**
     * 转换器 标注了Encrypted注解的属性进行加密
     */
    public AnnotatedStringConverter(Annotation[] annotations) {
        // Both flags are set if a parameter carries both annotations, and any other annotation is
        // ignored.
        for (Annotation annotation : annotations) {
            if (annotation.annotationType() == Encrypted.class) {
                encrypted = true;
            } else if (annotation.annotationType() == TokenBound.class) {
                tokenRequired = true;
            }
        }
    }


    /**
     * 转换方法
     */
    @Override
    public String convert(String value) throws IOException {
        // Encryption wins over token replacement. When RpcClient.config is null, an encrypted
        // parameter falls through to the token check or is sent as given.
        if (encrypted && RpcClient.config != null) {
            new Base64Cipher();
            return Base64Cipher.encryptBase64(value, RpcClient.config.appId);
        }

        // 登陆token
        if (tokenRequired && LoginPrefs.getToken() != null) {
            return LoginPrefs.getToken().getTokenSNO();
        }
        return value;
    }


    /**
     * 创建工厂类
     */
    public static final class ConverterFactory extends Converter.Factory {

        /**
         * 创建工厂类
         */
        public static ConverterFactory create() {
            return new ConverterFactory();
        }

        /**
         * 为String类型创建转换器
         */
        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type == String.class) {
                return new AnnotatedStringConverter(annotations);
            }

            // Returning null lets Retrofit try its next factory for types other than String.
            return null;
        }

    }

}
