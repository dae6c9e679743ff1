/*
 * Runs the connect decision posted by ConnectClickListener. When a network is already connected,
 * it refuses with a toast if any connected row has status 2; otherwise it disconnects and
 * continues to the chosen row. When nothing is connected, it asks the activity to accept a
 * connection to the row, and it shows the same toast when that call returns false.
 */
package com.free.wifi.password.hotspots;

import android.widget.Toast;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.WifiRowLoader;

import java.util.List;

final class ConnectDelayedRunnable implements Runnable {

  private ConnectClickListener clickListener;

  ConnectDelayedRunnable(ConnectClickListener listener) {
    this.clickListener = listener;
  }

  public final void run() {
    if (ConnectProcessor.isConnected(clickListener.activity)) {
      List connectedRows = WifiRowLoader.getConnectedWifiRows(clickListener.activity);
      if (connectedRows != null) {
        for (Object connectedRow : connectedRows) {
          if (((WifiRowInfo) connectedRow).status == 2) {
            // Clears connecting here so the activity does not stay in the connecting state after a
            // refusal.
            clickListener.activity.connecting = false;
            Toast.makeText(clickListener.activity, R.string.connect_refused, Toast.LENGTH_SHORT)
                .show();
            return;
          }
        }
      }
      clickListener.activity.disconnectAndContinueConnect(clickListener.rowInfo);
    } else if (!clickListener.activity.acceptConnToNonSharedWifi(clickListener.rowInfo)) {
      Toast.makeText(clickListener.activity, R.string.connect_refused, Toast.LENGTH_SHORT)
          .show();
    }
  }
}
