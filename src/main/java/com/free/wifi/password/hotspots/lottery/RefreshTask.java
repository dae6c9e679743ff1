/*
 * Runs one refresh attempt on the settings' handler thread and records the time of a successful
 * query.
 */
package com.free.wifi.password.hotspots.lottery;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.mobile.context.AppContext;

final class RefreshTask implements Runnable {
    private LotterySettings settings;
    private boolean force;

    RefreshTask(final LotterySettings settings, final boolean force) {
        this.settings = settings;
        this.force = force;
    }

    @Override
    public final void run() {
        // refresh when forced or when the last successful query is at least a day old
        if ((this.force || Math.abs(System.currentTimeMillis() - this.settings.lastQueryTime) >= 86400000L) && this.settings.refreshLotteryInfo()) {
            // The time is stamped only on success, so a failed query is retried on the next call;
            // Math.abs also treats a clock moved back by a day or more as due.
            this.settings.lastQueryTime = System.currentTimeMillis();
            ConnectProcessor.putLongPref(AppContext.getContext(), "pref_lottery", "key_last_query_time", this.settings.lastQueryTime);
        }
    }
}
