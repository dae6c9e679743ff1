/*
 * Chooses the share dialog for a row. When a password is stored for the row's BSSID, it is copied
 * into the row and the share dialog is shown. A null or empty lookup opens the password-input
 * dialog instead, and the analytics label records which of the two paths was taken.
 */
package com.free.wifi.password.hotspots;

import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;

final class ShareDelayedRunnable implements Runnable {

  private ShareClickListener shareClickListener;

  ShareDelayedRunnable(ShareClickListener listener) {
    this.shareClickListener = listener;
  }

  @Override public final void run() {
    String password = ConnectProcessor.queryPasswordByBssid(shareClickListener.activity, shareClickListener.rowInfo.bssid);
    boolean hasKey = !TextUtils.isEmpty(password);
    LorviRenAnalytics.trackEvent("share_wifi", "click_from_wifi_list", hasKey ? "saved_password" : "input_password");
    if (!hasKey) {
        shareClickListener.activity.showShareInputPasswordDialog(shareClickListener.rowInfo);
      } else {
        shareClickListener.rowInfo.password = password;
        shareClickListener.activity.showShareDialog(shareClickListener.rowInfo);
      }
  }
}
