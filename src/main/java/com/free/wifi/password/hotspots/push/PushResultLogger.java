/*
 * Reports each push result to analytics as a "push"/"error" event labelled with the status code. A
 * null result is also logged to Crashlytics as an exception and reported with code -1.
 */
package com.free.wifi.password.hotspots.push;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.crashlytics.android.Crashlytics;
import com.galrodor.push.MessageResponse;
import com.galrodor.push.provider.PushListener;

final class PushResultLogger implements PushListener {

    @Override
    public final void onMessage(MessageResponse messageResponse) {
        int statusCode;
        if (messageResponse != null) {
            statusCode = messageResponse.statusCode;
        } else {
            Crashlytics.logException(new RuntimeException("Push result is null"));
            statusCode = -1;
        }
        LorviRenAnalytics.trackEvent("push", "error", String.valueOf(statusCode));
    }
}
