package com.free.wifi.password.hotspots;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the stored password table and asks the state service for a table refresh, so new or
 * removed passwords show up in the wifi states.
 */
final class WifiStateObserver extends ContentObserver
{
    private WifiStateService service;

    WifiStateObserver(WifiStateService service, Handler handler)
    {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        // A burst of changes collapses into one refresh.
        this.service.handler.removeMessages(1);
        this.service.handler.sendEmptyMessage(1);
    }
}
