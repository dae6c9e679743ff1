package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

final class MobileDataDeclinedListener implements android.content.DialogInterface.OnClickListener {
    private WifiMasterActivity activity;

    MobileDataDeclinedListener(WifiMasterActivity activity) {
        this.activity = activity;
    }

    /**
     * Without mobile data the server step cannot run, so the connect run is ended as failed
     * (command 11), which also brings the main screen out of "connecting".
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (activity.connectionService != null) {
            activity.connectionService.sendCommand(11);
        }
    }

}
