/*
 * Handles a dialog button click by calling the activity's maybeShowHint, which decides what
 * happens next.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

final class DialogPositiveListener implements android.content.DialogInterface.OnClickListener {
    private WifiMasterActivity activity;

    DialogPositiveListener(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.maybeShowHint();
    }

}
