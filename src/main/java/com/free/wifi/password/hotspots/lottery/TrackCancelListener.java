/*
 * Logs an analytics event when a dialog is cancelled. The category is fixed to lottery, and the
 * name and action come from DialogHelper.trackOnCancel.
 */
package com.free.wifi.password.hotspots.lottery;

import android.content.DialogInterface;

import com.lorviren.wrapper.LorviRenAnalytics;

final class TrackCancelListener implements DialogInterface.OnCancelListener {
  private String eventName;
  private String eventAction;

  TrackCancelListener(final String eventName, final String eventAction) {
    this.eventName = eventName;
    this.eventAction = eventAction;
  }

  public final void onCancel(final DialogInterface dialog) {
    LorviRenAnalytics.trackEvent("lottery", eventName, eventAction);
  }
}
