package com.free.wifi.password.hotspots.lottery.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.DialogHelper;
import com.free.wifi.password.hotspots.lottery.receiver.ScreenReceiver;
import com.free.wifi.password.hotspots.lottery.receiver.ScreenStateListener;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;

/**
 * Shows a share prompt for the connected Wi-Fi and closes itself when the screen turns off.
 */
public class ShareTipActivity extends BaseActivity implements ScreenStateListener {
    private final DialogHelper shareHelper = new DialogHelper();
    private ScreenReceiver screenReceiver;

    public final void onScreenChanged(boolean isScreenOn) {
        if (!isScreenOn) {
            LorviRenAnalytics.trackEvent("lottery", "share_tip_dialog", "cancel_power_off");
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered once and unregistered in onDestroy.
        if (screenReceiver == null) {
            screenReceiver = ScreenReceiver.register(this, this);
        }
        String wifiName = ConnectProcessor.stripQuotes(new WifiHelper(this).refreshConnectionInfo().getSSID());
        // Without an SSID there is nothing to share, so the activity closes at once.
        if (TextUtils.isEmpty(wifiName)) {
            Logger.debug("ShareTipActivity", "ssid of current wifi is empty");
            finish();
        } else {
            shareHelper.showShareTipDialog(this, wifiName);
        }
    }

    protected void onDestroy() {
        if (screenReceiver != null) {
            ScreenReceiver.unregister(this, screenReceiver);
            screenReceiver = null;
        }
        super.onDestroy();
    }

}
