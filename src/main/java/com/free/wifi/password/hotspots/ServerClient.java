/*
 * Decides on the main thread whether to ask the connection service for an automatic connection.
 * Each finished Wi-Fi scan restarts a 5-second timer; when it fires, handleMessage checks the rate
 * limit, screen, Wi-Fi power, supplicant state and pending service work, and sends one message to
 * the service only if all pass. disableAutoConnect cancels a queued timer and blocks new ones
 * until enableAutoConnect is called.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.mobile.context.AppContext;

public final class ServerClient implements android.os.Handler.Callback {
    /**
     * Time of the last request sent, in ms; it starts at 0, so the first check passes the rate
     * limit.
     */
    private long lastConnectTime;
    private final Handler handler;
    private final WifiHelper wifiHelper;
    private final WifiMasterConnectionService service;
    private boolean autoConnectEnabled;

    public ServerClient(WifiMasterConnectionService service, WifiHelper wifiHelper) {
        autoConnectEnabled = true;
        this.service = service;
        this.wifiHelper = wifiHelper;
        // Built on the main looper, so handleMessage runs on the main thread whichever thread
        // calls onWifiScanOver.
        handler = new Handler(AppContext.getContext().getMainLooper(), this);
    }

    public final void onWifiScanOver() {
        Logger.debug("WiFiAutoConnector", "[onWifiScanOver]");
        if(!autoConnectEnabled) {
            Logger.debug("WiFiAutoConnector", "[onWifiScanOver][Cancel] disabled");
        } else {
            // Removing the queued check first makes a burst of scans yield one check, 5 s after
            // the last scan.
            if(handler.hasMessages(1)) {
                handler.removeMessages(1);
            }

            handler.sendEmptyMessageDelayed(1, 5000L);
        }
    }

    public final void disableAutoConnect() {
        Logger.debug("WiFiAutoConnector", "[disableAutoConnect]");
        autoConnectEnabled = false;
        if(handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

    }

    public final void enableAutoConnect() {
        Logger.debug("WiFiAutoConnector", "[enableAutoConnect]");
        autoConnectEnabled = true;
    }

    public final boolean handleMessage(Message message) {
        long l;
        switch(message.what) {
            case 1:
                Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded] start check if need to connect");
                l = System.currentTimeMillis();
                // Math.abs also blocks when the clock moved backwards; e.g. a request sent at
                // 1,000,000 ms blocks checks until 1,600,000 ms.
                if(Math.abs(l - lastConnectTime) < 600000L) {
                    Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] too often");
                } else if(!((PowerManager)AppContext.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] screen off");
                } else if(!wifiHelper.isWifiEnabled()) {
                    Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] wifi off");
                } else {
                    SupplicantState supplicantState = wifiHelper.refreshConnectionInfo().getSupplicantState();
                    if(SupplicantState.COMPLETED == supplicantState) {
                        Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] wifi connected");
                    } else if(supplicantState != SupplicantState.SCANNING && (WifiHelper.isAssociatingState(supplicantState) || WifiHelper.isActiveState(supplicantState) || WifiHelper.isHandshakeState(supplicantState))) {
                        Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] wifi connecting");
                    } else if(service.hasPendingWork()) {
                        Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded][Cancel] we are connecting");
                    } else {
                        Logger.debug("WiFiAutoConnector", "[connectWiFiIfNeeded] send request");
                        // The time is recorded only when a request is sent, so cancelled checks do
                        // not restart the 10-minute window.
                        lastConnectTime = l;
                        Message message2 = Message.obtain();
                        message2.what = 19;
                        service.sendMessageOnce(message2);
                    }
                }
                break;
        }

        // Returning false lets the handler's own handleMessage see the message too.
        return false;
    }
}
