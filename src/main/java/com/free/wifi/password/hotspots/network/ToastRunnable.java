/*
 * Shows the wait_connect_exit string as a short toast (duration 0 is Toast.LENGTH_SHORT) using the
 * application context; it needs to run on the main thread.
 */
package com.free.wifi.password.hotspots.network;

import android.widget.Toast;

import com.free.wifi.password.hotspots.R;
import com.mobile.context.AppContext;

final class ToastRunnable implements Runnable {

    public final void run() {
        Toast.makeText(AppContext.getContext().getApplicationContext(), R.string.wait_connect_exit, 0).show();
    }
}
