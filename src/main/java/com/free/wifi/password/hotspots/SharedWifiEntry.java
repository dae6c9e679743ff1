/*
 * Holds one network record to share or report, and turns it into the single string form that
 * WifiRecordManager stores and later parses back by splitting on the same separator.
 */
package com.free.wifi.password.hotspots;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

public final class SharedWifiEntry {
    /**
     * Defaults to true, so a new entry is written with its ssid, bssid and password passed through
     * ConnectProcessor.encryptHex.
     */
    public boolean encrypted = true;
    public String ssid;
    public String bssid;
    public String password;
    public int securityType;
    public int reportType;

    // Fields joined by "<,,,,>"; the text fields are encrypted when the flag is set
    public final String toString() {
        return new StringBuffer().append(encrypted).append("<,,,,>").append(encrypted ? ConnectProcessor.encryptHex(ssid, "YOUR_SECRET_KEY_") : ssid).append("<,,,,>").append(encrypted ? ConnectProcessor.encryptHex(bssid, "YOUR_SECRET_KEY_") : bssid).append("<,,,,>").append(encrypted ? ConnectProcessor.encryptHex(password, "YOUR_SECRET_KEY_") : password).append("<,,,,>").append(securityType).append("<,,,,>").append(reportType).toString();
    }
}
