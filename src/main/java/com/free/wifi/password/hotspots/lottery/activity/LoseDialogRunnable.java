/*
 * Callback given to the not-winning dialog. When the dialog is dealt with, it logs and asks
 * LotteryActivity for a debounced list refresh.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import com.free.wifi.password.hotspots.network.Logger;

final class LoseDialogRunnable implements Runnable {

    private LotteryActivity activity;

    LoseDialogRunnable(LotteryActivity lotteryActivity) {
        activity = lotteryActivity;
    }

    public final void run() {
        Logger.debug("LotteryActivity", "dealed lose dialog");
        activity.scheduleRefresh();
    }
}
