package com.free.wifi.password.hotspots;

import com.free.wifi.password.hotspots.network.WifiRowFilter;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picks the rows to ask the server about: no usable password yet and not forbidden by the user.
 * Every accepted row is also collected into the given list.
 */
final class SharedWifiCollector implements WifiRowFilter
{
    private Set forbiddenSsids;
    private ArrayList requested;

    SharedWifiCollector(Set forbiddenSsids, ArrayList requested)
    {
        this.forbiddenSsids = forbiddenSsids;
        this.requested = requested;
    }

    @Override
    public final boolean accept(WifiRowInfo wifiRowInfo)
    {
        // Only rows with status 0 are filled in from the server's answer.
        if (wifiRowInfo.status != 0 || this.forbiddenSsids.contains(wifiRowInfo.ssid))
            return false;
        this.requested.add(wifiRowInfo);
        return true;
    }
}
