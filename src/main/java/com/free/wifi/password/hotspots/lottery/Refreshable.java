package com.free.wifi.password.hotspots.lottery;

/**
 * A screen that redraws from LotteryManager's ticket list. refresh runs on the main thread.
 */
public interface Refreshable {
   void refresh();
}
