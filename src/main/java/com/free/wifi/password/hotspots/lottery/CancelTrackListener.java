/*
 * Records a cancel_click event for the share-tip dialog whenever that dialog is cancelled rather
 * than only dismissed.
 */
package com.free.wifi.password.hotspots.lottery;

import android.content.DialogInterface;

import com.lorviren.wrapper.LorviRenAnalytics;

final class CancelTrackListener implements DialogInterface.OnCancelListener {
  public final void onCancel(final DialogInterface dialog) {
    LorviRenAnalytics.trackEvent("lottery", "share_tip_dialog", "cancel_click");
  }
}
