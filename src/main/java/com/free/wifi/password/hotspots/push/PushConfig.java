/*
 * Supplies fixed settings to the push provider base class: an endpoint address from getName, a
 * numeric limit, a new AlarmScheduler on each getConfig call, a disabled flag and a forced flag.
 * It also hands out one PushResultLogger, created with the instance, as the listener for results.
 */
package com.free.wifi.password.hotspots.push;

import com.galrodor.push.AlarmScheduler;
import com.galrodor.push.provider.DefaultPushProvider;
import com.galrodor.push.provider.PushListener;

public final class PushConfig extends DefaultPushProvider {

     private PushListener resultListener = new PushResultLogger();

    @Override
    public final String getName() {
        return "http://notify.example/api/notification/android/";
    }

    @Override
    public final long getLimit() {
        return 28800000;
    }

    @Override
    public final AlarmScheduler getConfig() {
        return new AlarmScheduler();
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isForced() {
        return true;
    }

    @Override
    public final PushListener getListener() {
        return this.resultListener;
    }
}
