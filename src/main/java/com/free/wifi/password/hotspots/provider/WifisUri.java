/*
 * Content URI of the wifi table (provider code 1), the base for its item URIs.
 */
package com.free.wifi.password.hotspots.provider;

import android.net.Uri;

public final class WifisUri {
    public static final Uri wifisUri = Uri.parse("content://com.free.wifi.password.hotspots/wifis");
}
