// Stand-in for the analytics SDK's telephony accessor (obfuscated class N of Google Analytics for
// Android), which cannot be had here. It hands out the device's real TelephonyManager.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.telephony.TelephonyManager;

public class N {

    public static TelephonyManager a(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
