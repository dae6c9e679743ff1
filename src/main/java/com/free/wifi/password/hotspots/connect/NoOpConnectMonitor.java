/*
 * Monitor whose three callbacks do nothing, for requests that need a monitor but no progress
 * reporting.
 */
package com.free.wifi.password.hotspots.connect;

import com.free.wifi.password.hotspots.WifiRowInfo;

final class NoOpConnectMonitor implements ConnectMonitor {

    NoOpConnectMonitor() {
    }

	@Override
	public final void onConnecting() {
	}

	@Override
	public final void onConnected(WifiRowInfo rowInfo) {
	}

	@Override
	public final void onDisconnected() {
	}
}
