package com.free.wifi.password.hotspots.worker.watcher;

import android.content.ComponentName;

import java.util.concurrent.atomic.AtomicLong;

public abstract class TopTaskMonitor implements Comparable {
    private static final AtomicLong idCounter = new AtomicLong(0);
    long lastNotifyTime;
    public long intervalMillis;
    /**
     * All monitors share this priority, so compareTo returns 0 and the watcher's sorted set keeps only
     * the first monitor added.
     */
    private int priority = Integer.MAX_VALUE;
    final long monitorId = idCounter.addAndGet(1);

    public abstract void onComponentChanged(ComponentName componentName, ComponentName componentName2);

    @Override
    public int compareTo(Object another) {
        // Subtraction is safe here because both priorities are equal; differing extreme values
        // could overflow.
        return this.priority - ((TopTaskMonitor) another).priority;
    }
}
