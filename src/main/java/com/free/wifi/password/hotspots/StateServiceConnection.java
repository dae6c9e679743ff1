/*
 * Keeps the activity's reference to the state service: on connect it takes the service from the
 * WifiStateBinder, stores it on the activity and starts it at once; on disconnect the reference is
 * set back to null.
 */
package com.free.wifi.password.hotspots;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.free.wifi.password.hotspots.network.Logger;

final class StateServiceConnection implements ServiceConnection {
    private WifiMasterActivity activity;

    StateServiceConnection(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        Logger.info("WifiMasterActivity", "StateService - onServiceConnected");
        activity.stateService = ((WifiStateBinder)ibinder).getService();
        activity.stateService.start();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        Logger.info("WifiMasterActivity", "StateService - onServiceDisconnected");
        activity.stateService = null;
    }

}
