/*
 * Fallback provider with no name and no listener, an effectively unlimited limit, and a new
 * AlarmScheduler on every getConfig call.
 */
package com.galrodor.push.provider;

import com.galrodor.push.AlarmScheduler;

/**
 * Provider used when no other one has been set.
 */
public class DefaultPushProvider extends PushProvider {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getLimit() {
        // The int maximum widens to the long return type.
        return Integer.MAX_VALUE;
    }

    @Override
    public AlarmScheduler getConfig() {
            return new AlarmScheduler();
    }

    @Override
    public PushListener getListener() {
        return null;
    }

}
