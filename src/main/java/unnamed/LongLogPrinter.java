/*
 * Receives OkHttp logging-interceptor output and, only when the SDK reports debug mode, writes it
 * to Logcat under one tag in chunks of at most 4000 characters.
 */
package unnamed;

import android.util.Log;

import gov.valbenix.iam.tacsdk.TacSdk;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LongLogPrinter implements HttpLoggingInterceptor.Logger {

    /**
     * 单段最大字符数
     */
    private static final int MAX_CHAR = 4000;

    @Override
    public final void log(String text) {
        if (TacSdk.isDebug()) {
            int start = 0, end = MAX_CHAR;
            int length = text.length();
                // At most 100 chunks are written, so text past 400,000 characters is dropped;
                // 9,000 characters log as 0–4000, 4000–8000 and 8000–9000.
                for (int i = 0; i < 100; i++) {
                    if (length <= end) {
                        Log.d("LongLogPrinter", text.substring(start, length));
                        break;
                    }
                    Log.d("LongLogPrinter", text.substring(start, end));
                    start = end;
                    end = end + MAX_CHAR;
                }
        }
    }
}
