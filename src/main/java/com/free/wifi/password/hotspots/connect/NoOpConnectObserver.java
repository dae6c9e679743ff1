/*
 * Observer with no behaviour and a public no-argument constructor.
 */
package com.free.wifi.password.hotspots.connect;

public final class NoOpConnectObserver implements ConnectObserver {

    public NoOpConnectObserver() {
    }
}
