package com.lorviren.wrapper;

import android.content.Context;
import android.os.Handler;

import com.lorviren.UserConfig;

/**
 * Static facade over the analytics library: every call after init is posted to one background
 * looper, so they run off the caller's thread in posting order.
 */
public class LorviRenAnalytics{
    static com.lorviren.LorviRenAnalytics sInstance = null;
    private static Context sContext = null;
    private static String sBelugaId = "";
    private static String sProgressName = "";
    /**
     * Built at class load, which starts the shared background thread even if init is never called.
     */
    private static Handler sBelugaHandler = new Handler(AnalyticsHandlerThread.getInstance().getLooper());

    public static class BelugaConfig {
        public UserConfig mUserConfig;
        public Context mContext;
        public int mSendInterval;
        public String mBelugaId;
        public String mProgressName;

        public BelugaConfig(UserConfig userConfig, Context context, int sendInterval, String belugaId, String progressName) {
            mUserConfig = userConfig;
            mContext = context;
            mSendInterval = sendInterval;
            mBelugaId = belugaId;
            mProgressName = progressName;
        }
    }

    public static void initBelugaConfig(BelugaConfig belugaConfig) {
        if(belugaConfig == null) {
            throw new IllegalArgumentException("belugaConfig can not be null !");
        }
        // Throws NullPointerException if the config carries a null context; the application
        // context is kept so no Activity is held by this static field.
        sContext = belugaConfig.mContext.getApplicationContext();
        sBelugaId = belugaConfig.mBelugaId;
        sProgressName = belugaConfig.mProgressName;

        // These setters run before init so the library starts with them applied.
        com.lorviren.LorviRenAnalytics.setUserConfig(belugaConfig.mUserConfig);
        com.lorviren.LorviRenAnalytics.setHostType(1);
        com.lorviren.LorviRenAnalytics.setUseHttpsProtocol(true);
        com.lorviren.LorviRenAnalytics.setDebug(false);
        com.lorviren.LorviRenAnalytics.init(sContext,belugaConfig.mSendInterval);
        // Until this is set, every forwarding method below silently drops its call, so events sent
        // before init are lost rather than queued.
        sInstance = com.lorviren.LorviRenAnalytics.getInstance(sBelugaId);
    }

    /**
     * The null check runs on the caller's thread, while the call itself runs later on the
     * background thread.
     */
    public static void onCreate(final Context context) {
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.onCreate(context);
                }
            });
        }
    }

    public static void trackEvent(final String category, final String action){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The two-argument form sends an empty label.
                    sInstance.trackEvent(category,action,"");
                }
            });
        }
    }

    public static void trackEvent(final String category, final String action,final String label){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.trackEvent(category,action,label);
                }
            });
        }
    }

    public static void trackEvent(final String category, final String action,final String label,final int value){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.trackEvent(category,action,label,value);
                }
            });
        }
    }

    public static void onPause(final Context context){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.onPause(context);
                }
            });
        }
    }

    public static void onResume(final Context context){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.onResume(context);
                }
            });
        }
    }

    public static void onCrashed(final String log){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.onCrashed(log);
                }
            });
        }
    }

    public static void onError(final String log){
        if(sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
                    sInstance.onError(log);
                }
            });
        }
    }


}
