/*
 * Adds cleanup after a failed authentication to the base connect processing. It runs the inherited
 * connect. On result code 400 it removes the stored password and saved network for the row's BSSID
 * and files an error report, and for some row types it also removes the configured network.
 */
package com.free.wifi.password.hotspots.connect;

import android.text.TextUtils;

import com.free.wifi.password.hotspots.WifiRecordManager;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.network.ToastPoster;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.mobile.context.AppContext;

public final class WifiConnectHandler extends ConnectProcessor {
	private ConnectRequest request;
	
	public WifiConnectHandler(ConnectRequest request) {
		super(request);
		this.request = request;
	}

	@Override
	public final ToastPoster processConnect() {
		WifiRowInfo rowInfo = request.getRowInfo();
		// Read before the connect runs, so the check below uses the type the row had at the start.
		int typeBeforeConnect = rowInfo.type;
		ToastPoster toastPoster = super.processConnect();
		// 400: authentication failed, drop the stored password and the saved network
		if (toastPoster.resultCode == 400) {
			// The delete and the error report happen only when a password is stored for this
			// BSSID.
			if (!TextUtils.isEmpty(queryPasswordByBssid(AppContext.getContext(), rowInfo.bssid))) {
				deleteSavedWifi(AppContext.getContext(), request.getRowInfo());			
				WifiRecordManager.getInstance().addErrorReport(rowInfo.ssid, rowInfo.bssid, rowInfo.password);
			}
			// Rows of type 3 or 4 also have their configured network removed by the row's network
			// id.
			if (typeBeforeConnect == 4 || typeBeforeConnect == 3) {
				new WifiHelper(AppContext.getContext()).removeNetwork(rowInfo.networkId);
			}
		}
		return toastPoster;
	}
}
