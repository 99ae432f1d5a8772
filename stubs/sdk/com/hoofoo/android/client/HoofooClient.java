// Stand-in for the Hoofoo key-split client SDK (com.hoofoo.android.client, vendor SDK not on Maven Central).
// Binding a signer with a server ticket makes an RSA key pair for it on this device, kept in the app's private
// preferences; encrypt and sign use that pair through java.security. Unbinding deletes the pair.
package com.hoofoo.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.hoofoo.android.client.exception.ClientException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Keys are stored in one preferences file under the signer ID with the prefixes private_, public_
 * and ticket_, so bind must come before encrypt or sign, and a second bind for the same signer
 * replaces its pair.
 */
public class HoofooClient {
    /** Signature option: SHA-256 with RSA over the data. */
    public static final int SIGN_SHA256_RSA = 1;

    private final SharedPreferences store;

    public HoofooClient(Context context) {
        store = context.getSharedPreferences("hoofoo_client", Context.MODE_PRIVATE);
    }

    public synchronized void bind(String signerId, String ticket) throws ClientException {
        if (TextUtils.isEmpty(signerId) || TextUtils.isEmpty(ticket)) {
            throw new ClientException("无效的绑定票据");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            store.edit()
                 .putString("private_" + signerId, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                 .putString("public_" + signerId, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                 .putString("ticket_" + signerId, ticket)
                 .commit();
        } catch (GeneralSecurityException e) {
            throw new ClientException("密钥生成失败", e);
        }
    }

    public synchronized void unbind(String signerId, String ticket) throws ClientException {
        if (!isBound(signerId)) {
            throw new ClientException("未绑定");
        }
        if (TextUtils.isEmpty(ticket)) {
            throw new ClientException("无效的解绑票据");
        }
        store.edit().remove("private_" + signerId).remove("public_" + signerId).remove("ticket_" + signerId).commit();
    }

    public synchronized boolean isBound(String signerId) {
        return store.contains("private_" + signerId);
    }

    public synchronized List<String> getSignerIds() {
        List<String> ids = new ArrayList<>();
        for (String key : store.getAll().keySet()) {
            if (key.startsWith("private_")) {
                ids.add(key.substring("private_".length()));
            }
        }
        return ids;
    }

    public byte[] encrypt(String signerId, byte[] data) throws ClientException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(signerId));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ClientException("加密失败", e);
        }
    }

    public byte[] sign(String signerId, byte[] data, int option) throws ClientException {
        if (option != SIGN_SHA256_RSA) {
            throw new ClientException("不支持的签名选项:" + option);
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey(signerId));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new ClientException("签名失败", e);
        }
    }

    private synchronized PublicKey publicKey(String signerId) throws GeneralSecurityException, ClientException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(stored("public_" + signerId)));
    }

    private synchronized PrivateKey privateKey(String signerId) throws GeneralSecurityException, ClientException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(stored("private_" + signerId)));
    }

    private byte[] stored(String key) throws ClientException {
        String value = store.getString(key, null);
        if (value == null) {
            throw new ClientException("未绑定");
        }
        return Base64.decode(value, Base64.NO_WRAP);
    }
}
