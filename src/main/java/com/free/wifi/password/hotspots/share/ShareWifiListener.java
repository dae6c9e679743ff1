/*
 * Callback that receives a share outcome with the network's name, BSSID and trace id.
 */
package com.free.wifi.password.hotspots.share;

public interface ShareWifiListener {

    void onShareStatus(int status, String ssid, String bssid, String traceId);
}
