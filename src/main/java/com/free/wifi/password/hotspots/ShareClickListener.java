/*
 * Handles the share button of a dialog. It closes the dialog and sets the shared flag that
 * ShareDismissListener reads. It records the click through trackDialogClick and an analytics
 * event, and then runs ShareDelayedRunnable 200 ms later on the activity's UI handler.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.google.analytics.tracking.android.Q;
import com.google.analytics.tracking.android.o;

import java.util.concurrent.atomic.AtomicBoolean;

final class ShareClickListener implements DialogInterface.OnClickListener{

  final WifiScanListActivity2 activity;
  final WifiRowInfo rowInfo;
  private AtomicBoolean sharedFlag;

  ShareClickListener(WifiScanListActivity2 activity, AtomicBoolean ab, WifiRowInfo info) {
    this.activity = activity ;
    this.sharedFlag = ab;
    this.rowInfo = info;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    sharedFlag.set(true);
    ConnectProcessor.trackDialogClick("share");
    o.a(activity).a(Q.a("nearby", "share", "connected_share").a());
    activity.uiHandler.postDelayed(new ShareDelayedRunnable(this), 200L);
  }
}
