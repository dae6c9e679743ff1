/*
 * Connection hooks for a share. On connect it saves the password of the row given at construction,
 * ignoring the row passed to onConnected; on disconnect it starts the ping service; connecting
 * does nothing.
 */
package com.free.wifi.password.hotspots.lottery;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectMonitor;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.mobile.context.AppContext;

final class ShareConnectMonitor implements ConnectMonitor {
   private WifiRowInfo rowInfo;

   ShareConnectMonitor(WifiRowInfo rowInfo) {
      this.rowInfo = rowInfo;
   }

   @Override
   public final void onConnecting() {
   }

   @Override
   public final void onConnected(WifiRowInfo info) {
      WifiHelper.saveWifiPassword(this.rowInfo);
   }

   @Override
   public final void onDisconnected() {
      WifiHelper.startPingService(AppContext.getContext(), true);
   }
}
