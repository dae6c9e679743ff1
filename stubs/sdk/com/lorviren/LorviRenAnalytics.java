// Stand-in for the LorviRen (Beluga) analytics SDK, which cannot be had here. It sends nothing:
// its settings, sessions and events are written to Logcat.
package com.lorviren;

import android.content.Context;
import android.util.Log;

public class LorviRenAnalytics {
    private static final String TAG = "LorviRenStandIn";
    private static UserConfig sUserConfig;
    private static int sHostType;
    private static boolean sUseHttps;
    private static boolean sDebug;
    private static LorviRenAnalytics sInstance;

    private final String belugaId;

    private LorviRenAnalytics(String belugaId) {
        this.belugaId = belugaId;
    }

    public static void setUserConfig(UserConfig userConfig) {
        sUserConfig = userConfig;
    }

    public static void setHostType(int hostType) {
        sHostType = hostType;
    }

    public static void setUseHttpsProtocol(boolean useHttps) {
        sUseHttps = useHttps;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context, int sendIntervalMs) {
        Log.i(TAG, "init " + context.getPackageName() + " " + sUserConfig + " hostType=" + sHostType
                + " https=" + sUseHttps + " debug=" + sDebug + " sendIntervalMs=" + sendIntervalMs);
    }

    public static synchronized LorviRenAnalytics getInstance(String belugaId) {
        if (sInstance == null) {
            sInstance = new LorviRenAnalytics(belugaId);
        }
        return sInstance;
    }

    public void onCreate(Context context) {
        Log.i(TAG, belugaId + " onCreate " + context.getClass().getSimpleName());
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, belugaId + " event " + category + "/" + action + "/" + label);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, belugaId + " event " + category + "/" + action + "/" + label + " value=" + value);
    }

    public void onPause(Context context) {
        Log.i(TAG, belugaId + " onPause " + context.getClass().getSimpleName());
    }

    public void onResume(Context context) {
        Log.i(TAG, belugaId + " onResume " + context.getClass().getSimpleName());
    }

    public void onCrashed(String log) {
        Log.e(TAG, belugaId + " crashed " + log);
    }

    public void onError(String log) {
        Log.e(TAG, belugaId + " error " + log);
    }
}
