package com.free.wifi.password.hotspots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.free.wifi.password.hotspots.lottery.LotterySettings;

/**
 * Shows the main screen's lottery button while there is a lottery to open (a running one, or a
 * past one whose tickets can still be seen), following the lottery info broadcast between
 * register and unregister.
 */
final class LifecycleHelper extends BroadcastReceiver {
    private WifiMasterActivity activity;

    LifecycleHelper(WifiMasterActivity activity) {
        this.activity = activity;
    }

    final void register(WifiMasterActivity activity) {
        activity.registerReceiver(this, new IntentFilter(LotterySettings.ACTION_LOTTERY_INFO_CHANGED));
        updateLotteryButton(activity);
    }

    final void unregister(WifiMasterActivity activity) {
        activity.unregisterReceiver(this);
    }

    private static void updateLotteryButton(WifiMasterActivity activity) {
        if (activity.mainView != null) {
            LotterySettings settings = LotterySettings.getInstance();
            boolean shown = settings.hasActivity() || settings.hasAvailableActivity();
            activity.mainView.lotteryButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        updateLotteryButton(activity);
    }
}
