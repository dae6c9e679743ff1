/*
 * Handles a dialog button click by posting, 200 ms later on the activity's handler, a
 * RetryRunnable that presses the main view's connect button again.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

final class DialogNegativeListener implements android.content.DialogInterface.OnClickListener {
    final WifiMasterActivity activity;

    DialogNegativeListener(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.handler.postDelayed(new RetryRunnable(this), 200L);
    }

}
