package com.free.wifi.password.hotspots;

import android.widget.Toast;

/**
 * Shows a short toast with the given text, using the service as its context. As a Runnable, it can
 * be posted to a thread that has a looper.
 */
final class ToastRunnable
implements Runnable
{
    private WifiMasterShareService service;
    private String text;

    ToastRunnable(WifiMasterShareService service, String text)
    {
        this.service = service;
        this.text = text;
    }

    @Override
    public final void run()
    {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.service, this.text, 0).show();
    }
}
