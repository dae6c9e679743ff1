/*
 * A started service with no binder: onBind returns null, and START_STICKY asks the system to
 * recreate it after it is killed. WifiMasterReceiver starts it on boot through startOnBoot, which
 * uses the application context. While alive, it keeps a receiver for the "set_as_default" action
 * and, if the default-tool setting was on at creation, a WifiSettingsWatcher added to
 * GroupTopTaskWatcher. The register and unregister methods check for null, so repeated calls add
 * or remove at most one watcher, and onDestroy removes both the receiver and the watcher.
 */
package com.free.wifi.password.hotspots;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.worker.watcher.GroupTopTaskWatcher;
import com.free.wifi.password.hotspots.worker.watcher.TopTaskMonitor;
import com.free.wifi.password.hotspots.worker.watcher.WifiSettingsWatcher;
import com.free.wifi.password.hotspots.network.Logger;
import com.mobile.context.AppContext;

public class WifiMasterService extends Service {

    private static final String TAG = "WifiMasterService";
    private BroadcastReceiver defaultToolReceiver;
    private TopTaskMonitor settingsMonitor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        if (ConnectProcessor.getBooleanSetting(this, "wifi_set_as_default_wifi_tool", false)) {
            registerSettingsMonitor();
        }
        // The null check keeps a second registration of the receiver from happening.
        if (this.defaultToolReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("set_as_default");
            defaultToolReceiver = new DefaultToolReceiver(this, (byte) 0);
            registerReceiver(defaultToolReceiver, filter);
        }
    }

    public static void startOnBoot() {
        Context context = AppContext.getContext();
        context.startService(new Intent(context, WifiMasterService.class));
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        if (defaultToolReceiver != null) {
            unregisterReceiver(defaultToolReceiver);
            // Cleared after unregistering, so the field never points at a receiver that is no
            // longer registered.
            defaultToolReceiver = null;
        }
        unregisterSettingsMonitor();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    final void registerSettingsMonitor() {
        if (this.settingsMonitor == null) {
            Logger.error(TAG, "[registerSystemWifiSettingsActivityMonitor]");
            settingsMonitor = new WifiSettingsWatcher();
            GroupTopTaskWatcher.getInstance().addMonitor(settingsMonitor);
        }
    }

    final void unregisterSettingsMonitor() {
        if (settingsMonitor != null) {
            Logger.error(TAG, "[unregisterSystemWifiSettingsActivityMonitor]");
            // The watcher is removed from the shared GroupTopTaskWatcher and then forgotten, so a
            // later register call can add a fresh one.
            GroupTopTaskWatcher.getInstance().removeMonitor(settingsMonitor);
            settingsMonitor = null;
        }
    }
}
