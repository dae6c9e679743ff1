/*
 * Mutable per-network record held by ShareWifiStateCache: share state and trace id.
 */
package com.free.wifi.password.hotspots.lottery.store;

final class ShareWifiStateEntry
{

	public int    state;
	public String traceId;
}
