/*
 * Mirrors page loading in the activity's refresh image: while a page loads the image is selected,
 * disabled and not clickable, and when loading finishes all three flip back, so a reload cannot be
 * started while one is running.
 */
package com.free.wifi.password.hotspots;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AuthWebViewClient extends WebViewClient {
    private WifiAuthorizationActivity activity;

    AuthWebViewClient(WifiAuthorizationActivity activity) {
        this.activity = activity;
    }

    public final void onPageFinished(WebView webview, String s) {
        super.onPageFinished(webview, s);
        activity.refreshImage.setSelected(false);
        activity.refreshImage.setEnabled(true);
        activity.refreshImage.setClickable(true);
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
        activity.refreshImage.setSelected(true);
        activity.refreshImage.setEnabled(false);
        activity.refreshImage.setClickable(false);
    }

}
