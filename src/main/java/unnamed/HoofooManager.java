/*
 * Keeps one lazily created instance around a HoofooClient built on RpcClient.application. A user's
 * certKey is used unchanged as the signer id. hasBoundUsers is seeded from the client's signer
 * ids, set to true after a successful bind, and re-read after an unbind.
 */
package unnamed;

import com.hoofoo.android.client.HoofooClient;
import com.hoofoo.android.client.exception.ClientException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the Hoofoo key-split bindings of this device, one signer per user certKey, on the Hoofoo client.
 */
public final class HoofooManager {
    private static HoofooManager instance;

    public boolean enabled;
    public HoofooClient client;
    public final AtomicBoolean hasBoundUsers = new AtomicBoolean();

    private HoofooManager() {
        client = new HoofooClient(RpcClient.application);
        enabled = true;
        hasBoundUsers.set(!client.getSignerIds().isEmpty());
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized HoofooManager getInstance() {
        if (instance == null) {
            instance = new HoofooManager();
        }
        return instance;
    }

    public static String signerIdFor(String certKey) {
        return certKey;
    }

    /**
     * Gives SHA256-RSA for every certKey.
     */
    public static int signOptionFor(String certKey) {
        return HoofooClient.SIGN_SHA256_RSA;
    }

    public boolean isBound(String certKey) {
        // A null certKey returns false without asking the client.
        return certKey != null && client.isBound(signerIdFor(certKey));
    }

    public List<String> getBoundCertKeys() {
        return client.getSignerIds();
    }

    public byte[] encrypt(String certKey, String plain) throws ClientException {
        // The plain text is encoded as UTF-8 before it goes to the client.
        return client.encrypt(signerIdFor(certKey), plain.getBytes(StandardCharsets.UTF_8));
    }

    public void bind(String certKey, String ticket) throws ClientException {
        client.bind(signerIdFor(certKey), ticket);
        // This is reached only if bind did not throw, so a failed bind leaves the flag unchanged.
        hasBoundUsers.set(true);
    }

    public void unbind(String certKey, String ticket) throws ClientException {
        client.unbind(signerIdFor(certKey), ticket);
        // Re-reads the signer ids, because other users may still be bound after this one is
        // removed.
        hasBoundUsers.set(!client.getSignerIds().isEmpty());
    }
}
