package com.free.wifi.password.hotspots.share;

public interface ShareWifiListener {

    /**
     * Arguments are status, ssid, bssid and traceId, in that order.
     */
    void onShareStatus(int i, String str, String str2, String str3);
}
