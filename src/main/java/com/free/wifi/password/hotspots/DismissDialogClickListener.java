/*
 * Closes the activity's popup window when one exists and is showing; in every other case the click
 * does nothing.
 */
package com.free.wifi.password.hotspots;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

    private WifiScanListActivity2 activity;

    DismissDialogClickListener(WifiScanListActivity2 activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }
    }
}
