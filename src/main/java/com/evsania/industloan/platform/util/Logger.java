/*
 * Routes log lines to android.util.Log at five levels, reading AppConfig.debugMode again on each
 * verbose or debug call, so switching the flag takes effect at once.
 */
package com.evsania.industloan.platform.util;

import android.util.Log;

import com.evsania.industloan.platform.base.prefs.AppConfig;

/**
 * Log facade over android.util.Log. Debug and verbose lines are written only in debug mode.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        if (AppConfig.debugMode) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
