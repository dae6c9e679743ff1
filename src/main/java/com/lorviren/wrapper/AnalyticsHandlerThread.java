package com.lorviren.wrapper;

import android.os.HandlerThread;
import android.os.Process;

/**
 * One process-wide background looper thread that serializes the posted analytics work.
 */
public class AnalyticsHandlerThread extends HandlerThread {
    private static final String TAG = AnalyticsHandlerThread.class.getSimpleName();
    private static AnalyticsHandlerThread sInstance;

    private AnalyticsHandlerThread() {
        super(TAG, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Double-checked creation; the field is not volatile, so a caller outside the lock may still
     * see a partly published instance.
     */
    public static AnalyticsHandlerThread getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsHandlerThread.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsHandlerThread();
                    // Started at once so getLooper() gets a live looper.
                    sInstance.start();
                }

            }
        }
        return sInstance;
    }
}
