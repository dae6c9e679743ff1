// Stand-in for the Crashlytics crash-reporting SDK, which cannot be had here. It reports nothing:
// each logged exception is written to Logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "CrashlyticsStandIn";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
