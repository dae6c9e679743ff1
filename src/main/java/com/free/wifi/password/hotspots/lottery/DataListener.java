/*
 * Draw callbacks: onDrawing runs on the LotteryEventBus thread, and onDrawResult runs through the
 * main handler.
 */
package com.free.wifi.password.hotspots.lottery;

public interface DataListener {
   void onDrawing(ShareWifiItem item);

   void onDrawResult(ShareWifiItem item, LotteryTicket ticket);
}
