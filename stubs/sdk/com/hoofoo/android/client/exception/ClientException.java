// Stand-in for the Hoofoo key-split client SDK's error (com.hoofoo.android.client, vendor SDK not on Maven Central).
package com.hoofoo.android.client.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
