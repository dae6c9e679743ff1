/*
 * Listens to Wi-Fi broadcasts during a connection attempt and turns them into events on a queue
 * shared with the code that created it. A network-state broadcast that reports a connection yields
 * a connected-current or connected-other event, depending on whether the joined network id matches
 * the target. A supplicant-state broadcast can queue an authentication error. When the supplicant
 * reaches COMPLETED on the target BSSID, the receiver calls the processor's listener directly
 * instead of queueing an event.
 */
package com.free.wifi.password.hotspots.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;

import java.util.concurrent.BlockingQueue;

final class ConnectStateReceiver extends BroadcastReceiver {
    /**
     * Processor whose source row and listener are consulted when the supplicant completes.
     */
    private ConnectProcessor request;
    /**
     * Network id of the target configuration, compared with the id of the network actually joined.
     */
    private final int networkId;

    private final WifiHelper wifiInfoProvider;

    /**
     * Events are offered rather than put, so a full queue drops the event instead of blocking the
     * broadcast thread.
     */
    private final BlockingQueue<ConnectEvent> eventQueue;

    ConnectStateReceiver(ConnectProcessor request, WifiHelper wifiInfoProvider, int networkId, BlockingQueue<ConnectEvent> eventQueue) {
        this.request = request;
        this.wifiInfoProvider = wifiInfoProvider;
        this.networkId = networkId;
        this.eventQueue = eventQueue;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.debug("ConnectProcessor", "onReceive, action: " + action);
            // Registering for a sticky broadcast replays its last state; skipping that replay
            // keeps a connection that existed before the attempt from being reported as its
            // result.
            if (isInitialStickyBroadcast()) {
                Logger.debug("ConnectProcessor", "onReceive, isInitialStickyBroadcast, skip");
            } 
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Logger.debug("ConnectProcessor", "NETWORK_STATE_CHANGED_ACTION, networkInfo: " + networkInfo);

                if (networkInfo.isConnected()) {
                    WifiInfo wifiInfo;
                    // From API 14 to 27 the broadcast carries the WifiInfo; older and newer
                    // releases must query the manager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wifiInfoProvider.refreshConnectionInfo();
                    }

                    Logger.debug("ConnectProcessor", "NETWORK_STATE_CHANGED_ACTION, wifiInfo ssid: " + wifiInfo.getSSID() + ", networkId: " + wifiInfo.getNetworkId());
                    // Example: target id 5 and joined id 5 give EVENT_CONNECTED_CURRENT, while
                    // joined id 7 gives EVENT_CONNECTED_OTHER.
                    if (networkId == wifiInfo.getNetworkId()) {
                        eventQueue.offer(ConnectEvent.EVENT_CONNECTED_CURRENT);
                    } else {
                        eventQueue.offer(ConnectEvent.EVENT_CONNECTED_OTHER);
                    }
                }
            } 
            else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Logger.debug("ConnectProcessor", "SUPPLICANT_STATE_CHANGED_ACTION, supplicantState: " + supplicantState);

                // Defaults to 0 when the extra is absent, so only an explicit authentication error
                // is queued.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                Logger.debug("ConnectProcessor", "SUPPLICANT_STATE_CHANGED_ACTION, error: " + error);

                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    eventQueue.offer(ConnectEvent.EVENT_ERROR_AUTHENTICATING);
                }

                // Checked independently of the error above, so one broadcast can both queue an
                // error and report completion.
                if (SupplicantState.COMPLETED.equals(supplicantState)) {
                    WifiInfo wifiInfo = wifiInfoProvider.refreshConnectionInfo();
                    WifiRowInfo rowInfo = request.source.getRowInfo();
                    if (wifiInfo != null && rowInfo != null) {
                        String bssid = wifiInfo.getBSSID();
                        String targetBssid = rowInfo.bssid;
                        // Both BSSIDs must be present and equal; if either is missing, no callback
                        // fires.
                        if (bssid != null && targetBssid != null && bssid.equals(targetBssid)) {
                            request.listener.onConnected(request.source.getRowInfo());
                        }
                    }
                }
            }
        }
    }
}
