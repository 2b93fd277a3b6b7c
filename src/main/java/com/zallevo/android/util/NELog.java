/*
 * Wraps android.util.Log so each call is gated by two static flags. When prodLog or isDev is true,
 * the message goes to Log and its return value is handed back. Otherwise nothing is written, and
 * the method's level constant is returned, for example Log.DEBUG for d.
 */
package com.zallevo.android.util;

import android.util.Log;

/**
 * A util class for logging.
 *
 */
public final class NELog {

    // logging is done only if either flag is set
    public static boolean prodLog = false;
    /**
     * Because isDev starts true, logging is on by default. Both flags are public and mutable, so
     * logging stops only once both are cleared.
     */
    public static boolean isDev = true;


    public static int w(String tag, String msg) {
        if (prodLog || isDev)
            return Log.w(tag, msg);
        // When logging is off, the value returned is a priority constant, not a byte count.
        return Log.WARN;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (prodLog || isDev)
            return Log.w(tag, msg, tr);
        return Log.WARN;
    }

    public static int w(String tag, Throwable tr) {
        if (prodLog || isDev)
            return Log.w(tag, tr);
        return Log.WARN;
    }

    public static int v(String tag, String msg) {
        if (prodLog || isDev)
            return Log.v(tag, msg);
        return Log.VERBOSE;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (prodLog || isDev)
            return Log.v(tag, msg, tr);
        return Log.VERBOSE;
    }

    public static int i(String tag, String msg) {
        if (prodLog || isDev)
            return Log.i(tag, msg);
        return Log.INFO;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (prodLog || isDev)
            return Log.i(tag, msg, tr);
        return Log.INFO;
    }

    public static int e(String tag, String msg) {
        if (prodLog || isDev)
            return Log.e(tag, msg);
        return Log.ERROR;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (prodLog || isDev)
            return Log.e(tag, msg, tr);
        return Log.ERROR;
    }

    public static int d(String tag, String msg) {
        if (prodLog || isDev)
            return Log.d(tag, msg);
        return Log.DEBUG;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (prodLog || isDev) return Log.d(tag, msg, tr);
        return Log.DEBUG;
    }

}
