package com.free.wifi.password.hotspots.connect;

/**
 * Empty observer usable where a non-null observer is wanted.
 */
final class NoOpConnectObserver implements ConnectObserver {

    NoOpConnectObserver() {
    }
}
