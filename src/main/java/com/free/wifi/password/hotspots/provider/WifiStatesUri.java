/*
 * Content URI of the wifi_states table (provider code 11), the base for its item URIs.
 */
package com.free.wifi.password.hotspots.provider;

import android.net.Uri;

public final class WifiStatesUri {
    public static final Uri wifiStatesUri = Uri.parse("content://com.free.wifi.password.hotspots/wifi_states");
}
