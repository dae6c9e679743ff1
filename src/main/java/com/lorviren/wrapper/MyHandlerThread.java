package com.lorviren.wrapper;

import android.os.HandlerThread;
import android.os.Process;

/**
 * One process-wide background looper thread that serializes the posted analytics work.
 */
public class MyHandlerThread extends HandlerThread {
    private static final String TAG = MyHandlerThread.class.getSimpleName();
    private static MyHandlerThread sInstance;

    private MyHandlerThread() {
        super(TAG, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Double-checked creation; the field is not volatile, so a caller outside the lock may still
     * see a partly published instance.
     */
    public static MyHandlerThread getInstance() {
        if (sInstance == null) {
            synchronized (MyHandlerThread.class) {
                if (sInstance == null) {
                    sInstance = new MyHandlerThread();
                    // Started at once so getLooper() gets a live looper.
                    sInstance.start();
                }

            }
        }
        return sInstance;
    }
}
