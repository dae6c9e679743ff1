/*
 * Opens LotteryActivity from the share-tip dialog's go button and logs the click.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.lottery.activity.LotteryActivity;

final class TipGoClickListener implements DialogInterface.OnClickListener {
  private Activity activity;
  
  TipGoClickListener(final Activity activity) {
    this.activity = activity;
  }
  
  public final void onClick(final DialogInterface dialog, final int which) {
    // Does not finish the current activity itself; that happens when the tip dialog is dismissed.
    final Intent intent = new Intent(activity, LotteryActivity.class);
    activity.startActivity(intent);
    LorviRenAnalytics.trackEvent("lottery", "share_tip_dialog", "go_click");
  }
}
