/*
 * Posted by ColorDialogListener; when run it opens the Wi-Fi scan list of that listener's
 * activity.
 */
package com.free.wifi.password.hotspots;

final class FailedPopupRunnable implements Runnable {
    private ColorDialogListener parent;

    FailedPopupRunnable(ColorDialogListener parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.activity.openWifiScanList();
    }

}
