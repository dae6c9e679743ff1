/*
 * Closes the dialog and, 200 ms later on the activity's UI handler, runs DialogDismissRunnable,
 * which continues the connection to the row this listener was built with.
 */
package com.free.wifi.password.hotspots;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {

  final WifiScanListActivity2 activity;
  private Dialog dialog;
  final WifiRowInfo rowInfo;

  DialogDismissClickListener(WifiScanListActivity2 activity, Dialog dialog, WifiRowInfo info) {
    this.activity = activity;
    this.dialog = dialog;
    this.rowInfo = info;
  }

  @Override public final void onClick(View view) {
    dialog.dismiss();
    activity.uiHandler.postDelayed(new DialogDismissRunnable(this), 200L);
  }
}
