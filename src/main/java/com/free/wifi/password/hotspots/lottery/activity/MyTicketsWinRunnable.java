/*
 * Action handed to the prize dialog in MyTicketsActivity. When run, it takes the choose-city
 * checkbox label as the city and starts a LotteryTask for the ticket. The activity is passed as
 * the task's result callback, so the outcome arrives in MyTicketsActivity.onResult. It needs the
 * activity's dialog field to still point at the dialog that holds the checkbox.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.widget.CheckBox;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.lottery.LotteryTask;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;

final class MyTicketsWinRunnable
        implements Runnable
{

    MyTicketsWinRunnable(MyTicketsActivity mytickets, LotteryTicket t)
    {
        activity = mytickets;
        ticket = t;
    }

    public final void run()
    {
        CheckBox checkBox = (CheckBox)activity.dialog.findViewById(R.id.lottery_cb_choose_city);
        String chosenCity = String.valueOf(checkBox.getText());
        LotteryTask task = new LotteryTask(ticket, chosenCity, activity);
        task.execute(new Void[0]);
    }

    private MyTicketsActivity activity;
    private LotteryTicket ticket;
}
