/*
 * Holds the target Wi-Fi row for one connection attempt, plus an optional observer and monitor.
 * The row is fixed at construction, the two callbacks can be set by any caller, and all three
 * getters are package-private, so only code in the connect package reads them.
 */
package com.free.wifi.password.hotspots.connect;

import com.free.wifi.password.hotspots.WifiRowInfo;

public final class ConnectRequest {

    private final WifiRowInfo rowInfo;

    private ConnectObserver observer;
    
    private ConnectMonitor monitor;

    public ConnectRequest(WifiRowInfo rowInfo) {
        this.rowInfo = rowInfo;
    }

    final WifiRowInfo getRowInfo() {
        return rowInfo;
    }

    public final void setObserver(ConnectObserver observer) {
        this.observer = observer;
    }

    public final void setMonitor(ConnectMonitor monitor) {
        this.monitor = monitor;
    }
    
    final ConnectObserver getObserver() {
        return observer;
    }

    final ConnectMonitor getMonitor() {
        return monitor;
    }
}
