/*
 * showToast can be called from any thread: it posts a ToastRunnable to the main-thread handler,
 * where the toast must be shown.
 */
package com.free.wifi.password.hotspots.network;

public final class ToastPoster {

    public int resultCode;

    {
        resultCode = 200;
    }

    public static void showToast() {
        MainHandler.getHandler().post(new ToastRunnable());
    }
}
