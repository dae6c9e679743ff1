/*
 * Share callbacks: onShareStart runs on the LotteryEventBus thread, and onShareStatus runs through
 * the main handler.
 */
package com.free.wifi.password.hotspots.lottery;

public interface ShareListener {
   void onShareStart(ShareWifiItem item);

   void onShareStatus(ShareWifiItem item, int status);
}
