package com.free.wifi.password.hotspots;

import android.net.wifi.ScanResult;

import com.free.wifi.password.hotspots.network.WifiHelper;

/**
 * One scanned network as written to the wifi states table. WifiStateService fills in the
 * configuration, password, connection and ping fields after the scan values.
 */
final class AccessPoint {
    String ssid;
    String bssid;
    int security;
    int level;
    // 1 open, 2 saved system configuration, 3 locally stored password, 0 none of these.
    int configuration;
    int networkId = -1;
    int status;
    int priority;
    String password;
    // Alternative passwords, written to the altpasswords column.
    String names;
    // NetworkInfo.State ordinal of the connection, -1 when this is not the current network.
    int networkState = -1;
    String speed;
    int pingState = -1;

    AccessPoint(ScanResult scanResult) {
        ssid = scanResult.SSID;
        bssid = scanResult.BSSID;
        security = WifiHelper.getSecurityType(scanResult);
        level = scanResult.level;
        // An open network needs no password, so it is usable as it is.
        if (security == 0) {
            configuration = 1;
        }
    }

    @Override
    public final String toString() {
        return "AccessPoint[ssid: " + ssid + ", bssid: " + bssid + ", security: " + security + ", level: " + level + ", configuration: " + configuration + ", networkId: " + networkId + ", networkState: " + networkState + ", pingState: " + pingState + "]";
    }
}
