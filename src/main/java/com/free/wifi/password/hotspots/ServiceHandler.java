package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each message on the given looper's thread and hands it to the service's static handler.
 */
final class ServiceHandler extends Handler
{
    private WifiMasterShareService service;

    public ServiceHandler(WifiMasterShareService paramWifiMasterShareService, Looper paramLooper)
    {
        super(paramLooper);
        this.service = paramWifiMasterShareService;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        WifiMasterShareService.handleServiceMessage(this.service, paramMessage);
    }
}
