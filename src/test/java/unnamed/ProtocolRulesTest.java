/*
 * Pins the client's wire rules: how Msg.validate turns reply codes into exception types, that the
 * server checks the request signature, that a password field goes out SM4-encrypted under the app
 * id, and that BlockCipherCore and Base64Cipher match the SM4 vector and a BouncyCastle cipher.
 * Test clients are cloned from RpcClient.retrofit, and OkHttpClient.newBuilder keeps the app's
 * interceptors, so the signing still runs before the interceptors added here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.valbenix.iam.samr.Screens;
import gov.valbenix.iam.tacsdk.api.TacSdkService;
import gov.valbenix.iam.tacsdk.rpc.msg.Msg;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the server calls rest on: reply codes, the request signature and the encrypted fields. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    private static Msg<Void> reply(String code, String text) {
        Msg<Void> msg = new Msg<>();
        msg.setCode(code);
        msg.setMsg(text);
        return msg;
    }

    /**
     * Catching ApiException also catches its subclasses, so getClass tells them apart; null means
     * validate accepted the reply.
     */
    private static Class<?> refusal(String code, String text) {
        try {
            reply(code, text).validate();
            return null;
        } catch (ApiException e) {
            return e.getClass();
        }
    }

    /** Success codes pass; 90079 asks for activation, 90099 for binding, 90012 says the account exists; others carry the message. */
    @Test
    public void replyCodes() throws Exception {
        // Each of the five success codes must both pass validate and report isOk.
        for (String ok : new String[] {"0", "70000", "80000", "90000", "200"}) {
            reply(ok, null).validate();
            assertTrue(reply(ok, null).isOk());
        }
        assertEquals(BusinessException.class, refusal("90079", "x"));
        assertEquals(LoginResult.class, refusal("90099", "x"));
        assertEquals(AccountExistsException.class, refusal("90012", "x"));
        assertEquals(ApiException.class, refusal("90025", "x"));
        try {
            reply("90025", "账号或密码错误").validate();
            fail();
        } catch (ApiException e) {
            assertEquals("账号或密码错误", e.getMessage());
        }
        try {
            // An empty message on an unknown code falls back to a generic text instead of an empty
            // exception message.
            reply("99999", "").validate();
            fail();
        } catch (ApiException e) {
            assertEquals("未知错误", e.getMessage());
        }
    }

    /**
     * The stand-in answers a signed request and refuses one whose signature was changed; an @Encrypted field goes out
     * as SM4 ciphertext and reaches the server as the plain value.
     */
    @Test
    public void signatureAndEncryptedFields() throws Exception {
        Screens.onStandIn();
        List<Request> sent = new ArrayList<>();
        // callFactory is the app's configured OkHttpClient; the interceptor added here runs after
        // the app's own, so it records the request as signed.
        OkHttpClient signing = (OkHttpClient) RpcClient.retrofit.callFactory();
        TacSdkService recorded = RpcClient.retrofit.newBuilder().client(signing.newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build()).build().create(TacSdkService.class);
        // The signature header, under its mapped name, is overwritten with a fixed bad value after
        // signing, and the server must answer 90003 instead of serving the call.
        TacSdkService tampered = RpcClient.retrofit.newBuilder().client(signing.newBuilder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().header(FieldNameMapper.mapFieldName("dataSign"), "00").build())
        ).build()).build().create(TacSdkService.class);

        assertEquals("90003", tampered.natureNeedActivate("zhangsan").blockingFirst().getCode());
        // Only the account and the password are set; sent holds only this login, because the
        // tampered call went through the other client.
        assertEquals("0", recorded.natureLoginWithPassword(null, null, null, "zhangsan", "Abc12345", null, null)
                .blockingFirst().getCode());
        FormBody form = (FormBody) sent.get(0).body();
        String wire = null;
        // Scans the form for the mapped password field; if the field repeats, the last value wins.
        for (int i = 0; i < form.size(); i++) {
            if (form.name(i).equals(FieldNameMapper.mapFieldName("password"))) {
                wire = form.value(i);
            }
        }
        assertNotEquals("Abc12345", wire);
        // Decrypting with SM4/ECB/PKCS7 keyed by the app id's bytes and decoding the result as GBK
        // must give back the plain password.
        Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
        sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppEnv.ENV.appId.getBytes(), "SM4"));
        assertEquals("Abc12345", new String(sm4.doFinal(java.util.Base64.getDecoder().decode(wire)), Charset.forName("GBK")));
    }

    /** BlockCipherCore meets the SM4 standard's vector; Base64Cipher over it is SM4/ECB/PKCS7 with the key's bytes. */
    @Test
    public void sm4MeetsTheStandardVector() throws Exception {
        byte[] vector = Hex.decode("0123456789abcdeffedcba9876543210");
        CipherContext block = new CipherContext();
        block.encrypt = false; // one bare block, no padding
        // Rebuilds the SM4 key schedule: k[0..3] are the key words XORed with keyMask, and round i
        // takes k[i+1]^k[i+2]^k[i+3]^roundConstants[i], runs each byte through the S-box, then
        // mixes the word with its rotations by 13 and 23.
        long[] k = new long[36];
        for (int i = 0; i < 4; i++) {
            k[i] = BlockCipherCore.readWord(vector, 4 * i) ^ BlockCipherCore.keyMask[i];
        }
        for (int i = 0; i < 32; i++) {
            byte[] t = new byte[4];
            BlockCipherCore.writeWord(BlockCipherCore.roundConstants[i] ^ k[i + 1] ^ k[i + 2] ^ k[i + 3], t, 0);
            for (int j = 0; j < 4; j++) {
                t[j] = BlockCipherCore.substitute(t[j]);
            }
            long s = BlockCipherCore.readWord(t, 0);
            // Each round key is stored in the context and also appended to k for the next round; k
            // has 36 slots, 4 initial words plus 32 derived ones.
            k[i + 4] = block.roundKeys[i] = k[i] ^ s ^ BlockCipherCore.rotateLeft(s, 13) ^ BlockCipherCore.rotateLeft(s, 23);
        }
        // The vector is encrypted under itself as the key, and the result must equal the
        // standard's one-block ciphertext.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(BlockCipherCore.crypt(block, vector)));

        String key = "0123456789abcdef";
        // The charset matters here: in GBK the three Chinese characters take two bytes each,
        // giving 6 + 18 = 24 bytes, which PKCS7 pads to 32, two SM4 blocks.
        String text = "身份证110101199001011237";
        Cipher padded = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
        padded.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "SM4"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(padded.doFinal(text.getBytes("GBK"))),
                Base64Cipher.encryptBase64(text, key));
    }
}
