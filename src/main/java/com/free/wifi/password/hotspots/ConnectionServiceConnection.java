/*
 * Keeps the activity's reference to the connection service: once bound, the service taken from the
 * binder is stored on the activity, and if the main view exists the service's connect state is
 * acted on; on disconnect the reference is cleared.
 */
package com.free.wifi.password.hotspots;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.free.wifi.password.hotspots.network.Logger;

final class ConnectionServiceConnection implements ServiceConnection {
    private WifiMasterActivity activity;

    ConnectionServiceConnection(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        Logger.info("WifiMasterActivity", "ConnectionService - onServiceConnected");
        activity.connectionService = ((ScanServiceBinder)ibinder).getService();
        if(activity.mainView != null) {
            int i = activity.connectionService.getConnectState();
            // State 1 with autoConnect set resumes auto connect and presses the connect button;
            // state 2 is handed to the main view; any other state changes nothing.
            switch(i) {
                case 1:
                    if(activity.autoConnect) {
                        WifiMasterActivity.resumeAutoConnect(activity);
                        activity.mainView.connectButton.performClick();
                    }
                    break;
                case 2:
                    activity.mainView.setConnectState(i);
                    break;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.connectionService = null;
    }

}
