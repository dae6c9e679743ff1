/*
 * Runs WifiMasterShareService message handling on the looper passed in: every message is
 * forwarded, with the owning service, to the static handleServiceMessage.
 */
package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler
{
    private WifiMasterShareService service;

    public ServiceHandler(WifiMasterShareService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        WifiMasterShareService.handleServiceMessage(this.service, msg);
    }
}
