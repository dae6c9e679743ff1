/*
 * Monitor, polled every 1000 ms, that reacts when the top activity becomes the system Wi-Fi
 * settings screen. It then calls ConnectProcessor.isComponentLaunchable for the activity shown
 * before and for the app's own scan list activity.
 */
package com.free.wifi.password.hotspots.worker.watcher;

import android.content.ComponentName;
import android.content.Context;

import com.free.wifi.password.hotspots.WifiScanListActivity2;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.mobile.context.AppContext;

public final class WifiSettingsWatcher extends TopTaskMonitor {
    private static final String SETTINGS_COMPONENT = "ComponentInfo{com.android.settings/com.android.settings.Settings$WifiSettingsActivity}";

    public WifiSettingsWatcher() {
        this.intervalMillis = 1000;
    }

    @Override
    public final void onComponentChanged(ComponentName act, ComponentName that) {
        // The new component is matched by comparing its toString form with the fixed settings
        // component string.
        if (that != null && SETTINGS_COMPONENT.equals(that.toString())) {
            Context ctx = AppContext.getContext();
            ConnectProcessor.isComponentLaunchable(ctx, act);
            ConnectProcessor.isComponentLaunchable(ctx, new ComponentName(ctx.getPackageName(), WifiScanListActivity2.class.getName()));
        }
    }
}
