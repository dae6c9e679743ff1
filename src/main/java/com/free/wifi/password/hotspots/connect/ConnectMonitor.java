/*
 * Callbacks a connect request can carry to report connecting, connected and disconnected progress.
 */
package com.free.wifi.password.hotspots.connect;

import com.free.wifi.password.hotspots.WifiRowInfo;

public interface ConnectMonitor {

	void onConnecting();
	
	void onConnected(WifiRowInfo rowInfo);
	
	void onDisconnected();
}
