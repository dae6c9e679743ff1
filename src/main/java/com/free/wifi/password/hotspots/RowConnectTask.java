package com.free.wifi.password.hotspots;

import com.free.wifi.password.hotspots.connect.ConnectRequest;
import com.free.wifi.password.hotspots.connect.WifiConnectHandler;

/**
 * Connects one row of the nearby list. Run first on a worker thread, where the connect blocks (up
 * to 20 s per password); it then posts itself to the activity's handler and, run there, hands the
 * result code to the activity.
 */
final class RowConnectTask implements Runnable {
    private WifiScanListActivity2 activity;
    private WifiRowInfo rowInfo;
    private boolean done;
    private int resultCode;

    RowConnectTask(WifiScanListActivity2 activity, WifiRowInfo info) {
        this.activity = activity;
        this.rowInfo = info;
    }

    @Override
    public final void run() {
        if (!done) {
            resultCode = new WifiConnectHandler(new ConnectRequest(rowInfo)).processConnect().resultCode;
            done = true;
            activity.uiHandler.post(this);
        } else {
            activity.onConnectResult(rowInfo, resultCode);
        }
    }
}
