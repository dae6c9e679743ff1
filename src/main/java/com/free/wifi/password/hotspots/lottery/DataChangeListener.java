package com.free.wifi.password.hotspots.lottery;

/**
 * Told that ShareWifiManager's spot list or share states changed. update may run on any thread.
 */
public interface DataChangeListener {
   void update();
}
