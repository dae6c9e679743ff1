/*
 * Wraps a call to executeRowActions for one row so that it can be posted to a handler and run
 * later.
 */
package com.free.wifi.password.hotspots;

final class RowActionRunnable implements Runnable {

  private WifiScanListActivity2 activity;
  private WifiRowInfo rowInfo;

  RowActionRunnable(WifiScanListActivity2 activity, WifiRowInfo info) {
    this.activity = activity ;
    this.rowInfo = info;
  }

  @Override public final void run() {
    activity.executeRowActions(rowInfo);
  }
}
