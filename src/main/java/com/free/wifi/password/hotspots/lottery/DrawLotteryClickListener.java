/*
 * Closes the draw prompt, starts the draw for the shared Wi-Fi item through the event bus, then
 * logs the click.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Dialog;
import android.view.View;

import com.lorviren.wrapper.LorviRenAnalytics;

final class DrawLotteryClickListener implements View.OnClickListener {
  private Dialog dialog;
  private ShareWifiItem shareWifi;

  DrawLotteryClickListener(final Dialog dialog, final ShareWifiItem shareWifi) {
    this.dialog = dialog;
    this.shareWifi = shareWifi;
  }

  public final void onClick(final View v) {
    // Uses dismiss, not cancel, so the back_click tracking listener does not fire.
    dialog.dismiss();
    LotteryEventBus.getInstance().startDraw(shareWifi);
    LorviRenAnalytics.trackEvent("lottery", "lottery_dialog", "lottery_click");
  }
}
