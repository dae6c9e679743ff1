/*
 * Finishes the given activity when run, so posting it to a handler delays closing the activity.
 */
package com.free.wifi.password.hotspots;

final class DelayedCheckRunnable implements Runnable {
    private WifiMasterActivity activity;

    DelayedCheckRunnable(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.finish();
    }

}
