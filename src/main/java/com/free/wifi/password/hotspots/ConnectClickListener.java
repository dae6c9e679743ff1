/*
 * Closes the dialog and, when the activity holds a master service, marks the activity as
 * connecting and runs ConnectDelayedRunnable 200 ms later on the UI handler.
 */
package com.free.wifi.password.hotspots;

import android.app.Dialog;
import android.view.View;

final class ConnectClickListener implements View.OnClickListener {

  final WifiScanListActivity2 activity;
  private Dialog dialog;
  final WifiRowInfo rowInfo;

  ConnectClickListener(WifiScanListActivity2 activity, Dialog dialog, WifiRowInfo info) {
    this.activity = activity;
    this.dialog = dialog;
    this.rowInfo = info;
  }

  public final void onClick(View view) {
    dialog.dismiss();
    // Without a service nothing is scheduled, and the connecting flag keeps its previous value.
    if (activity.masterService != null) {
      activity.connecting = true;
      activity.uiHandler.postDelayed(new ConnectDelayedRunnable(this), 200L);
    }
  }
}
