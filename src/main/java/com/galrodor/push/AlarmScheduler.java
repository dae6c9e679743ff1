package com.galrodor.push;

import android.app.AlarmManager;

/**
 * Timing of the periodic message check alarm; a provider may return a subclass with its own
 * interval.
 */
public class AlarmScheduler {

    /**
     * @return the time between two alarms in milliseconds, one hour by default
     */
    public long getInterval() {
        return AlarmManager.INTERVAL_HOUR;
    }
}
