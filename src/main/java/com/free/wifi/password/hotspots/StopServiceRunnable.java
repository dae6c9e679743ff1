package com.free.wifi.password.hotspots;

/**
 * Wraps the service's stopSelf call in a Runnable so a stop can be posted or delayed on a handler.
 */
final class StopServiceRunnable implements Runnable
{
    private WifiMasterShareService service;

    StopServiceRunnable(WifiMasterShareService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        this.service.stopSelf();
    }
}
