/*
 * Action handed to the winning-prize dialog in LotteryActivity. When run, it reads the chosen city
 * from the dialog's checkbox label and starts a LotteryTask with no result callback. It then
 * clears the activity's dialog field and schedules a list refresh. The checkbox must be read
 * before the field is cleared. Clearing it stops later city picks from writing into this dialog.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.widget.CheckBox;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.lottery.LotteryTask;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.free.wifi.password.hotspots.network.Logger;

final class WinDialogRunnable implements Runnable {
    private LotteryActivity activity;
    private LotteryTicket ticket;

    WinDialogRunnable(LotteryActivity activity, LotteryTicket ticket) {
        this.activity = activity;
        this.ticket = ticket;
    }

    public final void run() {
        Logger.debug("LotteryActivity", "dealed win dialog");
        CheckBox choseCityCheckBox = (CheckBox) activity.dialog.findViewById(R.id.lottery_cb_choose_city);
        CharSequence chosenCity = choseCityCheckBox.getText();
        LotteryTask task = new LotteryTask(ticket, String.valueOf(chosenCity), null);
        task.execute(new Void[0]);
        activity.dialog = null;
        activity.scheduleRefresh();
    }
}
