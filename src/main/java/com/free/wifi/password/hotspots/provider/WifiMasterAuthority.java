/*
 * Holds the provider's base content URI, the authority also used by WifisUri and WifiStatesUri.
 */
package com.free.wifi.password.hotspots.provider;

import android.net.Uri;

public final class WifiMasterAuthority
{

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://com.free.wifi.password.hotspots");

}
