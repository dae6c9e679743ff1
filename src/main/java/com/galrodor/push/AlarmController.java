package com.galrodor.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.galrodor.push.provider.PushProvider;

/**
 * Arms and cancels the repeating alarm that starts the message service. The alarm is inexact
 * and does not wake the device; each start still checks the provider's interval.
 */
public final class AlarmController {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public AlarmController(Context context, PendingIntent pendingIntent) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.pendingIntent = pendingIntent;
    }

    public void cancel() {
        alarmManager.cancel(pendingIntent);
    }

    public void start() {
        long interval = PushProvider.getInstance().getConfig().getInterval();
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }
}
