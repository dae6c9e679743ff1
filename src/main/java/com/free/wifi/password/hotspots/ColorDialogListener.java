/*
 * Handles a dialog button click by posting, 200 ms later on the activity's handler, a
 * FailedPopupRunnable that opens the Wi-Fi scan list, then passes a value built from "nearby",
 * "from" and "failed_popup" to o.a(activity).
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.Q;
import com.google.analytics.tracking.android.o;

final class ColorDialogListener implements android.content.DialogInterface.OnClickListener {
    final WifiMasterActivity activity;

    ColorDialogListener(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.handler.postDelayed(new FailedPopupRunnable(this), 200L);
        o.a(activity).a(Q.a("nearby", "from", "failed_popup").a());
    }

}
