/*
 * A Gson JsonParseException subtype, so unchecked, built from either a message or a cause.
 */
package unnamed;

import com.google.gson.JsonParseException;

public final class ScanException extends JsonParseException {
    private static final long serialVersionUID = 1;

    public ScanException(String message) {
        super(message);
    }

    public ScanException(Throwable cause) {
        super(cause);
    }
}
