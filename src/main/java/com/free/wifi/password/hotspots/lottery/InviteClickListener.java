/*
 * Handles the not-winning dialog's invite button. It closes the dialog, marks the item seen, runs
 * the caller's callback, opens the share chooser with the invite text and logs the click.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;

final class InviteClickListener implements View.OnClickListener {
  private DialogHelper helper;
  private Dialog dialog;
  private ShareWifiItem shareWifi;
  private Runnable callback;
  private Activity activity;

  InviteClickListener(final DialogHelper helper, final Dialog dialog, final ShareWifiItem shareWifi, final Runnable callback, final Activity activity) {
    this.helper = helper;
    this.dialog = dialog;
    this.shareWifi = shareWifi;
    this.callback = callback;
    this.activity = activity;
  }

  public final void onClick(final View v) {
    dialog.dismiss();
    // Unlike ShareClickListener, this path marks the item seen before running the callback.
    shareWifi.markSeen();
    callback.run();
    DialogHelper.sendInviteIntent(activity, activity.getString(R.string.email_invite_body));
    ConnectProcessor.trackNotWinningDialog("invite_click");
  }
}
