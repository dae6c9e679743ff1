/*
 * Re-syncs the service's settings monitor whenever a "set_as_default" broadcast arrives, using the
 * stored flag as the only input.
 */
package com.free.wifi.password.hotspots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

final class DefaultToolReceiver extends BroadcastReceiver
{
    private WifiMasterService service;

    private DefaultToolReceiver(WifiMasterService service)
    {
        this.service = service;
    }

    /**
     * The byte argument is ignored; this package-visible constructor simply delegates to the
     * private one.
     */
    DefaultToolReceiver(WifiMasterService service, byte marker)
    {
        this(service);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if ("set_as_default".equals(intent.getAction()))
        {
            // The saved flag defaults to false, so a missing preference unregisters the monitor.
            if (ConnectProcessor.getBooleanSetting(this.service.getApplicationContext(), "wifi_set_as_default_wifi_tool", false))
                this.service.registerSettingsMonitor();
            else
                this.service.unregisterSettingsMonitor();
        }
    }
}
