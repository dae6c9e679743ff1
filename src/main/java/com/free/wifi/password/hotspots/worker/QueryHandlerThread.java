/*
 * Lazily creates one background-priority HandlerThread and starts it; its looper is shared by the
 * query manager and the top-task watcher.
 */
package com.free.wifi.password.hotspots.worker;

import android.os.HandlerThread;
import android.os.Process;

public final class QueryHandlerThread extends HandlerThread {

    private static QueryHandlerThread instance;

    private QueryHandlerThread() {
        super("QueryHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static synchronized QueryHandlerThread getInstance() {
        if (instance == null) {
            instance = new QueryHandlerThread();
            // Starting it before it is returned lets callers call getLooper right away, because
            // the looper only exists once the thread is running.
            instance.start();
        }
        return instance;
    }
}
