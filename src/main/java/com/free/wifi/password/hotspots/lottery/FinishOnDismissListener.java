/*
 * Finishes the given activity when the dialog closes for any reason, since a cancelled dialog is
 * also dismissed.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
  private Activity activity;

  FinishOnDismissListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(final DialogInterface dialog) {
    activity.finish();
  }
}
