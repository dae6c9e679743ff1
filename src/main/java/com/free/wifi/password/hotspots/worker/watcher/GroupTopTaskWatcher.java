/*
 * Polls the foreground task on the shared background looper and tells registered monitors when the
 * top activity changes. Adding a new monitor sets running and posts message 0. Each message 0
 * reads the top task, notifies monitors if the top component differs from the last one seen, and
 * reposts itself after the current interval. Removing the last monitor clears running and posts
 * message 1, which forgets the last activity; the next pending poll then sees running is false and
 * stops rescheduling.
 */
package com.free.wifi.password.hotspots.worker.watcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.worker.QueryHandlerThread;
import com.mobile.context.AppContext;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public final class GroupTopTaskWatcher implements Handler.Callback {
    private static final GroupTopTaskWatcher instance = new GroupTopTaskWatcher();
    /**
     * The shortest monitor interval, recomputed on each add and remove; it is Long.MAX_VALUE when
     * no monitors remain.
     */
    private long interval;
    private volatile ComponentName lastTopActivity;
    private Handler handler;
    /**
     * Volatile because add and remove set it on the caller's thread while the looper thread reads
     * it.
     */
    private volatile boolean running = false;
    /**
     * Ordered by compareTo, so equal-priority monitors count as duplicates. Callers add and remove
     * while the looper thread iterates, so the set is a concurrent one.
     */
    private Set<TopTaskMonitor> monitors = new ConcurrentSkipListSet<TopTaskMonitor>();

    private GroupTopTaskWatcher() {
        this.handler = new Handler(QueryHandlerThread.getInstance().getLooper(), this);
    }

    public static GroupTopTaskWatcher getInstance() {
        return instance;
    }

    private void notifyComponentChanged(ComponentName lastActivity, ComponentName currentActivity) {
        long currentTimeMillis = System.currentTimeMillis();
        for (TopTaskMonitor topTaskMonitor : this.monitors) {
            // Each monitor is throttled by its own interval: with 1000 ms and a last notification
            // at 5,000, a change at 5,600 is skipped and not delivered later.
            if (currentTimeMillis - topTaskMonitor.lastNotifyTime >= topTaskMonitor.intervalMillis) {
                Logger.debug("GroupTopTaskWatcher", "[notifyComponentChanged] task monitor : TaskMonitor-" + topTaskMonitor.monitorId);
                topTaskMonitor.lastNotifyTime = currentTimeMillis;
                topTaskMonitor.onComponentChanged(lastActivity, currentActivity);
            }
        }
    }

    // Polls at the shortest interval requested by any monitor; returns whether it changed.
    private boolean updateInterval() {
        long shortest = Long.MAX_VALUE;
        for (TopTaskMonitor topTaskMonitor : this.monitors) {
            // For example, intervals of 1000 and 3000 give 1000; with no monitors the result stays
            // Long.MAX_VALUE.
            shortest = topTaskMonitor.intervalMillis < shortest ? topTaskMonitor.intervalMillis : shortest;
        }
        boolean changed = shortest != this.interval;
        this.interval = shortest;
        return changed;
    }

    public final void addMonitor(TopTaskMonitor topTaskMonitor) {
        // add returns false for a monitor the set already treats as equal by compareTo, and then
        // nothing is started.
        if (topTaskMonitor != null && this.monitors.add(topTaskMonitor)) {
            updateInterval();
            Logger.debug("GroupTopTaskWatcher", "GroupTopTaskWatcher: start");
            this.running = true;
            // Clearing pending polls before posting keeps a single poll chain, so repeated adds do
            // not multiply the polling.
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }
    }

    public final void removeMonitor(TopTaskMonitor topTaskMonitor) {
        if (topTaskMonitor != null) {
            this.monitors.remove(topTaskMonitor);
            updateInterval();
            // Polling only stops when no monitors remain.
            if (this.monitors.size() <= 0) {
                Logger.debug("GroupTopTaskWatcher", "GroupTopTaskWatcher: stop");
                this.running = false;
                this.handler.removeMessages(0);
                // Message 1 clears lastTopActivity on the looper thread, after the pending polls
                // have been dropped.
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        Logger.debug("GroupTopTaskWatcher", "GroupTopTaskWatcher: handleMessage what: " + message.what);
        boolean handled = true;
        ActivityManager activityManager;
        List runningTasks;
        ComponentName topActivity;
        ComponentName lastActivity;
        switch (message.what) {
            case 0:
                if (this.running) {
                    Logger.debug("GroupTopTaskWatcher", "GroupTopTaskWatcher: queryTopTask E");
                    activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks only for the most recent task, whose top activity is the one in the
                    // foreground.
                    runningTasks = activityManager.getRunningTasks(1);
                    if (runningTasks != null && !runningTasks.isEmpty()) {
                        topActivity = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity;
                        lastActivity = this.lastTopActivity;
                        if (topActivity != null && !topActivity.equals(lastActivity)) {
                            // The first observation, when lastActivity is null, is only recorded,
                            // so monitors hear about changes and not about the starting screen.
                            if (lastActivity != null && this.running) {
                                Logger.debug("GroupTopTaskWatcher", "GroupTopTaskWatcher: fire onComponentChanged, last: " + lastActivity + ", current: " + topActivity);
                                notifyComponentChanged(lastActivity, topActivity);
                            }
                            this.lastTopActivity = topActivity;
                        }
                    }
                    // running may be cleared by removeMonitor during this poll, so the last
                    // activity is dropped and the next start begins fresh.
                    if (!this.running) {
                        this.lastTopActivity = null;
                    }
                    // The next poll still runs if running was just cleared; that poll finds it
                    // false and ends the chain.
                    this.handler.sendEmptyMessageDelayed(0, this.interval);
                    break;
                }
                // When not running, the message is not reposted, which ends the polling loop.
                handled = false;
            break;
            case 1:
                this.lastTopActivity = null;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
