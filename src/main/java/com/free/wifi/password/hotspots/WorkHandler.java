/*
 * Binds to the given looper and hands every message unchanged to the service's handleMessage, so
 * that work runs on the looper's thread.
 */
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

    WorkHandler(WifiMasterConnectionService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        this.service.handleMessage(msg);
    }
}
