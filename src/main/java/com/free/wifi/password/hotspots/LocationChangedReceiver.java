/*
 * Reacts to the app's location_changed broadcast. When the intent carries a non-null "location"
 * extra, it calls the service's static handleLocationChanged; otherwise it logs a warning.
 */
package com.free.wifi.password.hotspots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.free.wifi.password.hotspots.network.Logger;

final class LocationChangedReceiver extends BroadcastReceiver
{
    private WifiMasterShareService service;

    private LocationChangedReceiver(WifiMasterShareService service)
    {
        this.service = service;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    LocationChangedReceiver(WifiMasterShareService service, byte marker)
    {
        this(service);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // A null intent or any other action is ignored.
        if ((intent != null) && ("com.free.wifi.password.hotspots.location_changed".equals(intent.getAction())))
        {
            Location location = intent.getParcelableExtra("location");
            // Only the presence of the location is checked; the Location object itself is not
            // passed on.
            if (location != null)
                WifiMasterShareService.handleLocationChanged();
            else
                Logger.warn("WifiMasterShareService", "location is null");
        }
    }
}
