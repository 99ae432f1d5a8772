package unnamed;

import gov.valbenix.iam.tacsdk.TacSdk;

/**
 * Splits text into 4000-character chunks, only in debug builds.
 */
public final class LongLogPrinter implements Logger.Printer {

    /**
     * 单段最大字符数
     */
    private static final int MAX_CHAR = 4000;

    @Override
    public final void print(String text) {
        if (TacSdk.isDebug()) {
            int start = 0, end = MAX_CHAR;
            int length = text.length();
                // Capped at 100 chunks, so at most 400000 characters are covered. With 9000
                // characters, chunks are [0,4000), [4000,8000) and [8000,9000).
                for (int i = 0; i < 100; i++) {
                    if (length <= end) {
                        text.substring(start, length);
                        break;
                    }
                    text.substring(start, end);
                    start = end;
                    end = end + MAX_CHAR;
                }
        }
    }
}
