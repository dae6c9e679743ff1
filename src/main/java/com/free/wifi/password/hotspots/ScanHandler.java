package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.free.wifi.password.hotspots.network.Logger;

/**
 * Asks for a Wi-Fi scan now and then every 10 seconds while a screen wants updates. The scan
 * results arrive as broadcasts and refresh the wifi states table.
 */
final class ScanHandler extends Handler
{
    private static final long SCAN_INTERVAL_MS = 10000L;
    private WifiStateService service;
    // Set by scanImmediately and cleared by stopScanning, so broadcasts that arrive while no
    // screen is watching do not restart the scans.
    private volatile boolean active;

    ScanHandler(WifiStateService service)
    {
        super(Looper.getMainLooper());
        this.service = service;
    }

    final void scanImmediately()
    {
        this.active = true;
        removeMessages(0);
        sendEmptyMessage(0);
    }

    final void pauseScanning()
    {
        removeMessages(0);
    }

    final void resumeScanning()
    {
        if (this.active && !hasMessages(0))
            sendEmptyMessage(0);
    }

    final void stopScanning()
    {
        this.active = false;
        pauseScanning();
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (!this.service.wifiManager.startScan())
            Logger.warn(WifiStateService.LOG_TAG, "startScan failed");
        sendEmptyMessageDelayed(0, SCAN_INTERVAL_MS);
    }
}
