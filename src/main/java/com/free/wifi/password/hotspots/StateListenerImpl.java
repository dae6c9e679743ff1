package com.free.wifi.password.hotspots;

import com.free.wifi.password.hotspots.connect.ConnectMonitor;
import com.free.wifi.password.hotspots.network.Logger;

/**
 * Progress of the connection service's own connect attempts. ConnectProcessor calls
 * onDisconnected once an attempt has joined a network (200 or 204), so that is when the new
 * network's internet access is checked.
 */
final class StateListenerImpl implements ConnectMonitor
{
    private WifiMasterConnectionService service;

    private StateListenerImpl(WifiMasterConnectionService service)
    {
        this.service = service;
    }

    /**
     * The byte argument is ignored; it only exposes the private constructor inside the package.
     */
    StateListenerImpl(WifiMasterConnectionService service, byte marker)
    {
        this(service);
    }

    @Override
    public final void onConnecting()
    {
        Logger.debug("WifiMasterConnectionService", "[ConnectMonitor] network enabled, waiting for the connection");
    }

    @Override
    public final void onConnected(WifiRowInfo rowInfo)
    {
        Logger.debug("WifiMasterConnectionService", "[ConnectMonitor] handshake completed, ssid: " + rowInfo.ssid);
    }

    @Override
    public final void onDisconnected()
    {
        this.service.scheduleLocationPing();
    }
}
