/*
 * Routes the commlib transport's log calls to the SDK Logger: log, d and debug all write at debug
 * level, info at info level and error at error level, each passing tag and message unchanged.
 */
package com.ixdario.appsdk.util;

import com.ixdario.appsdk.utils.Logger;

/**
 * Logger of the commlib transport, written through the SDK's Logger.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
