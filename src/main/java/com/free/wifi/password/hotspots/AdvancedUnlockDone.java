package com.free.wifi.password.hotspots;

import android.widget.Toast;

import com.mobile.context.AppContext;

/**
 * Posted to the main thread when the server has no password for the network the user asked
 * about.
 */
final class AdvancedUnlockDone implements Runnable
{
    @Override
    public final void run()
    {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(AppContext.getContext().getApplicationContext(), R.string.no_shared_password_for_wifi, 0).show();
    }
}
