/*
 * Logs the same cancel_click event as CancelTrackListener, so pressing this button and cancelling
 * the dialog are counted alike.
 */
package com.free.wifi.password.hotspots.lottery;

import android.content.DialogInterface;

import com.lorviren.wrapper.LorviRenAnalytics;

final class TipCancelClickListener implements DialogInterface.OnClickListener {
  public final void onClick(final DialogInterface dialog, final int which) {
    LorviRenAnalytics.trackEvent("lottery", "share_tip_dialog", "cancel_click");
  }
}
