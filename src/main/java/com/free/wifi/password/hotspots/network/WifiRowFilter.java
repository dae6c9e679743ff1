/*
 * Predicate over WifiRowInfo: accept returns true for rows that pass.
 */
package com.free.wifi.password.hotspots.network;

import com.free.wifi.password.hotspots.WifiRowInfo;

public abstract interface WifiRowFilter {
	public abstract boolean accept(WifiRowInfo wifiRowInfo);
}
