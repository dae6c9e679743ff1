package com.free.wifi.password.hotspots;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;

import java.io.File;

/**
 * Hosts a WebView for Wi-Fi authorization. It loads a fixed check address when created and again
 * on each tap of the refresh icon. The view is set up with JavaScript, DOM storage, database and
 * app-cache support, and zoom is turned off. AuthWebViewClient handles the page loads, and the
 * back button returns to the main screen.
 */
public class WifiAuthorizationActivity extends BaseActivity implements View.OnClickListener {
   private View backButton;
   ScanRefreshImage refreshImage;
   private WebView webView;

    /**
     * Loads the same fixed address each time; both onCreate and the refresh icon use it.
     */
    private void loadTestUrl(){
        this.webView.loadUrl("http://203.0.113.10/api/1/wifi/generate_204");
    }

    @Override
    public void onClick(final View view){
        if (this.backButton == view) {
            ConnectProcessor.launchHiddenMain(this);
        }
        else if (this.refreshImage == view) {
            this.loadTestUrl();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.auth);

        (this.backButton = this.findViewById(R.id.navigate_back)).setOnClickListener((View.OnClickListener)this);
        ((TextView)this.findViewById(R.id.title)).setText(R.string.wifi_auth_title);
        (this.refreshImage = (ScanRefreshImage)this.findViewById(R.id.refresh_image)).setVisibility(View.VISIBLE);
        this.refreshImage.setOnClickListener((View.OnClickListener)this);
        // The icon starts deselected: it does not spin and its refreshing flag is set.
        this.refreshImage.setSelected(false);

        this.webView = (WebView)this.findViewById(R.id.webView);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);

        // The database path is set only on releases below KITKAT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final File databasePath = this.getDatabasePath("webview.db");
            if (databasePath != null) {
                this.webView.getSettings().setDatabasePath(databasePath.getAbsolutePath());
            }
        }
    	
        this.webView.getSettings().setDomStorageEnabled(true);
        WebSettings settings = this.webView.getSettings();
        settings.setAppCacheEnabled(true);
        final File appCacheDir = this.getCacheDir();
        if (appCacheDir != null) {
            settings.setAppCachePath(appCacheDir.getAbsolutePath());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB app-cache cap, applied only below
            // JELLY_BEAN_MR2.
            settings.setAppCacheMaxSize(8388608L);
        }
        settings.setAllowFileAccess(true);
        // -1 is WebSettings.LOAD_DEFAULT.
        settings.setCacheMode(-1);

        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);

        final AuthWebViewClient authWebViewClient = new AuthWebViewClient(this);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(authWebViewClient);
        loadTestUrl();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Deselects the refresh icon as the screen goes away.
        this.refreshImage.setSelected(false);
    }
}
