package com.free.wifi.password.hotspots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

/**
 * Registered while the connection service runs: scan results feed the auto connector, and a
 * network joined outside a connect run (or a new location) gets its internet access checked.
 */
final class ConnectionServiceReceiver extends BroadcastReceiver
{
    private WifiMasterConnectionService service;

    private ConnectionServiceReceiver(WifiMasterConnectionService service)
    {
        this.service = service;
    }

    /**
     * The byte argument is ignored; it only exposes the private constructor inside the package.
     */
    ConnectionServiceReceiver(WifiMasterConnectionService service, byte marker)
    {
        this(service);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
        {
            this.service.statsTracker.onWifiScanOver();
        }
        else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
        {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A connect run checks its own network through StateListenerImpl.
            if ((networkInfo != null) && networkInfo.isConnected() && !this.service.hasPendingWork())
                this.service.scheduleLocationPing();
        }
        else if ("com.free.wifi.password.hotspots.location_changed".equals(action) && ConnectProcessor.isWifiAvailable(context))
        {
            this.service.scheduleLocationPing();
        }
    }
}
