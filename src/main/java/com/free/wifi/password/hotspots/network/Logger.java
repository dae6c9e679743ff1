/*
 * Gated wrappers over android.util.Log: each method logs only when the shared static level is at
 * or below its own rank (verbose 1 up to error 5) and the message is neither null nor empty.
 */
package com.free.wifi.password.hotspots.network;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

    /**
     * Lower means more output: 3 lets info, warn and error through, while the default 6 is above
     * every rank, so nothing is logged until it is lowered.
     */
    public static int level = 6;

    public static void verbose(String what, String msg) {
        if (level <= 1 && !TextUtils.isEmpty(msg)) {
            Log.v(what, msg);
        }
    }

    public static void debug(String what, String msg) {
        if (level <= 2 && !TextUtils.isEmpty(msg)) {
            Log.d(what, msg);
        }
    }

    public static void info(String what, String msg) {
        if (level <= 3 && !TextUtils.isEmpty(msg)) {
            Log.i(what, msg);
        }
    }

    public static void warn(String what, String msg) {
        if (level <= 4 && !TextUtils.isEmpty(msg)) {
            Log.w(what, msg);
        }
    }

    public static void error(String what, String msg) {
        if (level <= 5 && !TextUtils.isEmpty(msg)) {
            Log.e(what, msg);
        }
    }
}
