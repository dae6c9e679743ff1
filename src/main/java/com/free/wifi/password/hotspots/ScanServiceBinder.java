package com.free.wifi.password.hotspots;

import android.os.Binder;

/**
 * Binder handed to WifiMasterActivity so it can call the connection service directly.
 */
final class ScanServiceBinder extends Binder {
    private WifiMasterConnectionService service;

    ScanServiceBinder(WifiMasterConnectionService service) {
        this.service = service;
    }

    final WifiMasterConnectionService getService() {
        return service;
    }
}
