// Stand-in for the analytics SDK's tracker (obfuscated class o of Google Analytics for Android),
// which cannot be had here. It sends nothing: every event is written to Logcat.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class o {
    private static final String TAG = "AnalyticsStandIn";
    private static o instance;

    private o() {
    }

    /**
     * The process-wide tracker. Called on a tracker with an Activity (activity start) this is the
     * same lookup and sends nothing.
     */
    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    /**
     * Sends one event built by Q.
     */
    public void a(Map<String, String> event) {
        Log.i(TAG, "event " + event);
    }

    /**
     * Activity stop.
     */
    public void a() {
        Log.i(TAG, "activity stop");
    }
}
