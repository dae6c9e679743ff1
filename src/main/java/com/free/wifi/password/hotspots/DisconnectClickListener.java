/*
 * Dialog button handler that drops the connection to one row's network. It records the choice in
 * the shared flag and through trackDialogClick, then disables and disconnects the network and
 * pauses the scan service. Finally it sets the row to state 2 in the adapter.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

final class DisconnectClickListener implements DialogInterface.OnClickListener {

  private WifiScanListActivity2 activity ;
  private AtomicBoolean disconnectedFlag;
  private WifiRowInfo rowInfo;

  DisconnectClickListener(WifiScanListActivity2 activity, AtomicBoolean a, WifiRowInfo info) {
    this.activity = activity;
    this.disconnectedFlag = a;
    this.rowInfo = info;
  }

  public final void onClick(DialogInterface dialog, int which) {
    disconnectedFlag.set(true);
    ConnectProcessor.trackDialogClick("disconnect");
    // Disabled first so that the system does not join it again at once.
    activity.wifiHelper.disableNetwork(rowInfo.networkId);
    activity.wifiHelper.disconnect();
    activity.pauseScanService();
    activity.wifiAdapter.setRowState(rowInfo.ssid, 2);
    // Redraws the list so the new row state shows at once instead of after the next scan.
    activity.wifiAdapter.notifyDataSetChanged();
  }
}
