/*
 * Click handler for the dialog that cancels a connect run on WifiMasterActivity. It works with the
 * dialog's "don't remind" box and a flag that says whether the screen should close afterwards.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.google.analytics.tracking.android.Q;
import com.google.analytics.tracking.android.o;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    private WifiMasterActivity activity;
    private CheckBox checkBox;
    private boolean exitAfter;

    CancelDialogListener(WifiMasterActivity activity, CheckBox checkBox, boolean exitAfter) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.exitAfter = exitAfter;
    }

    /**
     * Saves "don't remind" when the box is checked, then cancels exactly as the never-remind path
     * of cancelConnection does, leaving the screen afterwards when asked to.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (checkBox.isChecked()) {
            // Only a checked box writes the setting. An unchecked box leaves any earlier saved
            // value as it is.
            ConnectProcessor.putBooleanSetting(activity, "connection_pause_never_remind", true);
        }
        o.a(activity).a(Q.a("home", "connect", "cancel").a());
        activity.trackCancelCost();
        // connectionService is null while the activity is not bound. In that case no pause or
        // command 12 is sent, but delayedCheck below still runs when exitAfter is set.
        if (activity.connectionService != null) {
            activity.sendPauseStatus();
            if (exitAfter) {
                activity.connectionService.sendCommand(12);
            }
        }
        if (exitAfter) {
            activity.delayedCheck();
        }
    }

}
