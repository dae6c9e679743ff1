package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each command on the connection service's worker thread.
 */
final class WorkHandler extends Handler
{
    private WifiMasterConnectionService service;

    WorkHandler(WifiMasterConnectionService paramWifiMasterConnectionService, Looper paramLooper)
    {
        super(paramLooper);
        this.service = paramWifiMasterConnectionService;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        this.service.handleMessage(paramMessage);
    }
}
