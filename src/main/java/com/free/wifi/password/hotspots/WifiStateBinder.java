package com.free.wifi.password.hotspots;

import android.os.Binder;

/**
 * Binder handed to WifiMasterActivity so it can start and stop the periodic scans.
 */
final class WifiStateBinder extends Binder {
    private WifiStateService service;

    WifiStateBinder(WifiStateService service) {
        this.service = service;
    }

    final WifiStateService getService() {
        return service;
    }
}
