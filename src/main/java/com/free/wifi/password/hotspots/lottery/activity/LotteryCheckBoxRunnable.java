/*
 * Posted to the main handler after a city is picked while LotteryActivity's prize dialog is
 * showing. It checks that dialog's choose-city checkbox and sets its label to the city. The label
 * text is what WinDialogRunnable later sends as the chosen city.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.widget.CheckBox;

import com.free.wifi.password.hotspots.R;

final class LotteryCheckBoxRunnable
        implements Runnable
{

    LotteryCheckBoxRunnable(LotteryActivity lotteryactivity, String s)
    {
        activity = lotteryactivity;
        text = s;
    }

    public final void run()
    {
        CheckBox checkBox = (CheckBox)activity.dialog.findViewById(R.id.lottery_cb_choose_city);
        checkBox.setChecked(true);
        checkBox.setText(text);
    }

    private LotteryActivity activity;
    private String text;
}
