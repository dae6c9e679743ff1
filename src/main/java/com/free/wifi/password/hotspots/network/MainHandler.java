/*
 * Holds one Handler bound to the main looper, created when the class loads, so anything posted to
 * it runs on the UI thread.
 */
package com.free.wifi.password.hotspots.network;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

}
