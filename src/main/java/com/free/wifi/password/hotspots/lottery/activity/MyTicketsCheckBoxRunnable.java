/*
 * Posted to the main handler after a city is picked while MyTicketsActivity's prize dialog is
 * showing. It checks the dialog's choose-city checkbox and sets its label to the city.
 * MyTicketsWinRunnable later reads that label as the chosen city.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.widget.CheckBox;

import com.free.wifi.password.hotspots.R;

final class MyTicketsCheckBoxRunnable
        implements Runnable
{

    MyTicketsCheckBoxRunnable(MyTicketsActivity mytickets, String s)
    {
        activity = mytickets;
        text = s;
    }

    public final void run()
    {
        CheckBox checkBox = (CheckBox)activity.dialog.findViewById(R.id.lottery_cb_choose_city);
        checkBox.setChecked(true);
        checkBox.setText(text);
    }

    private MyTicketsActivity activity;
    private String text;
}
