/*
 * Routes three broadcast actions into the activity's mainView, and does nothing while that view is
 * null. Wi-Fi state updates drive the switch and move the connect state between 0 (off) and 1.
 * Network state updates set 3 on connect, unless a run holds state 2, and drop 3 back to 1 on
 * loss. Service status codes set states, open dialogs or the sign-in button, and may show a status
 * line.
 */
package com.free.wifi.password.hotspots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

/**
 * Keeps the main screen in step with the Wi-Fi state, the network state and the connection
 * service's status_changed broadcasts.
 */
final class WifiStateReceiver extends BroadcastReceiver {
    private WifiMasterActivity activity;

    WifiStateReceiver(WifiMasterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        WifiMasterView view = activity.mainView;
        if (view == null) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which reaches the default branch and
            // only makes the switch clickable again.
            onWifiStateChanged(view, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            // During a connect run the service decides when the screen shows "connected".
            if (networkInfo.isConnected()) {
                // Example: a connect while the state is 1 shows 3, and 3 stays 3; only state 2 is
                // left untouched.
                if (view.getConnectState() != 2) {
                    view.setConnectState(3);
                }
            } else if (view.getConnectState() == 3) {
                // Losing the network only demotes a shown connection; states 0 and 2 are kept.
                view.setConnectState(1);
            }
        } else if ("com.free.wifi.password.hotspots.status_changed".equals(action)) {
            // The settings screen re-sends states only to refresh the notification.
            if (intent.getBooleanExtra("service_sender", false)) {
                // Missing extras read as state 0, null description and no display, which goes
                // through the default branch and shows nothing.
                onStatusChanged(view, intent.getIntExtra("state", 0),
                        intent.getCharSequenceExtra("description"), intent.getBooleanExtra("display", false));
            }
        }
    }

    /**
     * The switch stays unclickable while Wi-Fi is turning on or off, from the tap until the final
     * state arrives.
     */
    private void onWifiStateChanged(WifiMasterView view, int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                view.wifiSwitch.setOn(true);
                view.wifiSwitch.setClickable(true);
                view.setEnabled(true);
                // Only an off screen (0) moves to 1; states 2 and 3 are kept.
                if (view.getConnectState() == 0) {
                    view.setConnectState(1);
                }
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                view.wifiSwitch.setOn(false);
                view.wifiSwitch.setClickable(true);
                view.setEnabled(false);
                // Disabled forces state 0 whatever came before, including state 2.
                view.setConnectState(0);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLING:
                view.wifiSwitch.setClickable(false);
                break;
            default:
                view.wifiSwitch.setClickable(true);
                break;
        }
    }

    private void onStatusChanged(WifiMasterView view, int state, CharSequence description, boolean display) {
        switch (state) {
            case 33:
            case 66:
                // connected by the connect run
                view.setConnectState(3);
                // Forced to true so the description shows even when the sender did not ask for it.
                display = true;
                break;
            case 42:
                WifiMasterActivity.showMobileDataDialog(activity);
                break;
            case 82:
            case 102:
                view.setConnectState(1);
                WifiMasterActivity.showSuggestionDialog(activity);
                break;
            case 87:
            case 91:
            case 101:
            case 103:
                // These codes only undo state 2; a shown connection (3) or an idle screen stays as
                // it is.
                if (view.getConnectState() == 2) {
                    view.setConnectState(1);
                }
                break;
            case 84:
                // ping: online; the description is the bare SSID
                if (!TextUtils.isEmpty(description)) {
                    // Example: a description of Home becomes the connected_to_ssid text with Home
                    // filled in. An empty description stays empty and shows nothing.
                    description = activity.getString(R.string.connected_to_ssid, description);
                }
                break;
            case 85:
                // ping: the network wants a web sign-in
                view.authorizeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The text is parsed as HTML, so markup from the sender or from the string resources takes
        // effect.
        if (display && !TextUtils.isEmpty(description)) {
            view.showStatus(Html.fromHtml(description.toString()));
        }
    }
}
