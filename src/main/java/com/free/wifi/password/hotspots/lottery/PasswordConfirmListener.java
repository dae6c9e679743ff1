/*
 * Takes the typed password from the share dialog, stores it on the Wi-Fi item and starts sharing
 * through the event bus.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.free.wifi.password.hotspots.network.Logger;

final class PasswordConfirmListener implements View.OnClickListener {
  private Dialog dialog;
  private EditText passwordInput;
  private ShareWifiItem shareWifi;

  PasswordConfirmListener(final Dialog dialog, final EditText passwordInput, final ShareWifiItem shareWifi) {
    this.dialog = dialog;
    this.passwordInput = passwordInput;
    this.shareWifi = shareWifi;
  }

  @Override
  public final void onClick(final View v) {
    dialog.dismiss();
    // The text is used exactly as typed, without trimming; InputEmptyWatcher kept the button
    // disabled while the field was empty.
    final String password = passwordInput.getText().toString();
    Logger.debug("DialogHelper", "[share] share wifi : " + shareWifi.wifiInfo.ssid + ", with inputted password");
    shareWifi.wifiInfo.password = password;
    LotteryEventBus.getInstance().startShare(shareWifi);
  }
}
