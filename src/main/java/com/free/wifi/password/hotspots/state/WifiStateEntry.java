/*
 * In-memory copy of one stored state row; its BSSID is the key it is stored under.
 */
package com.free.wifi.password.hotspots.state;

final class WifiStateEntry {
    public String ssid;
    public int state;
    public long elapsedRealtime;
}
