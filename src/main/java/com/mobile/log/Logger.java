package com.mobile.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Logger of the support and push packages. Its scale is one below the app's own logger: 0 allows
 * verbose, 1 debug, 2 info, and the default 5 disables all output.
 */
public final class Logger {

    private static int level = 5;

    /**
     * Sets the level once the application starts; the context is not kept.
     */
    public static void init(Context context, int logLevel) {
        level = logLevel;
    }

    public static int getLevel() {
        return level;
    }

    public static void verbose(String tag, String msg) {
        // Empty or null messages are never logged.
        if (level <= 0 && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (level <= 1 && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Debug output tagged with the simple name of the calling class.
     */
    public static void debugTagged(Class<?> cls, String msg) {
        debug(cls.getSimpleName(), msg);
    }

    public static void info(String tag, String msg) {
        if (level <= 2 && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }
}
