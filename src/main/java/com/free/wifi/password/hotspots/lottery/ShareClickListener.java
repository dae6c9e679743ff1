/*
 * Handles the not-winning dialog's share button: it closes the dialog, runs the caller's callback,
 * then logs the click.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Dialog;
import android.view.View;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

final class ShareClickListener implements View.OnClickListener {
  private Dialog dialog;
  private Runnable callback;

  ShareClickListener(final Dialog dialog, final Runnable callback) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public final void onClick(final View v) {
    dialog.dismiss();
    callback.run();
    ConnectProcessor.trackNotWinningDialog("share_wifi_click");
  }
}
