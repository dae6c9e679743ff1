package com.free.wifi.password.hotspots.lottery;

/**
 * Result of a prize claim, delivered on the main thread.
 */
public interface ResultCallback {
   void onResult(boolean success);
}
