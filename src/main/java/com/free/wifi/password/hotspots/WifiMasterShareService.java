/*
 * Uploads run on the service's own background HandlerThread. A start with the share action, or
 * handleLocationChanged while the service runs, queues message 1, and handleServiceMessage turns
 * that message into one uploadRecords pass over the queued entries. Each entry is posted to the
 * API and is dropped from WifiRecordManager only when the server answers with status 0. Toasts and
 * the final stop go through the main-thread handler. onDestroy clears the static handler before it
 * quits the looper.
 */
package com.free.wifi.password.hotspots;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.response.StringResponse;
import com.free.wifi.password.hotspots.share.ShareWifiNotifier;
import com.free.wifi.password.hotspots.tracking.SharedPwdTracker;

import java.util.Iterator;

/**
 * Uploads the queue of WifiRecordManager: shared passwords go to wifi/share.json, passwords
 * that failed go to wifi/invalidate.json. Uploaded entries leave the queue, the others wait for
 * the next connect. The service stops itself after each run.
 */
public class WifiMasterShareService extends Service {

    private static final String TAG = "WifiMasterShareService";
    // Static so that handleLocationChanged can queue a run; null while the service is not running.
    private static volatile ServiceHandler serviceHandler;
    /**
     * uploadRecords runs on the background looper, so it posts the share_fail toast and the stop
     * request through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Looper looper;
    private HttpJsonClient client;
    private LocationChangedReceiver locationReceiver;

    /**
     * Runs on the background looper. Only what 1 does anything; any other code is ignored.
     */
    static void handleServiceMessage(WifiMasterShareService service, Message msg) {
        switch (msg.what) {
            case 1:
                service.uploadRecords();
                break;
            default:
                break;
        }
    }

    /**
     * Requests carry the last known location, so a new location is a reason to send the queue
     * again.
     */
    static void handleLocationChanged() {
        ServiceHandler handler = serviceHandler;
        if (handler != null) {
            // The queued message 1 is dropped before a new one is sent. This keeps at most one
            // pass waiting, so a burst of location changes causes one upload, not several.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    private void uploadRecords() {
        WifiRecordManager manager = WifiRecordManager.getInstance();
        for (Iterator it = manager.getShares().iterator(); it.hasNext(); ) {
            SharedWifiEntry entry = (SharedWifiEntry) it.next();
            // reportType 0 is a shared password and 1 is a failed one. An entry with any other
            // value is skipped and stays queued.
            if (entry.reportType == 0) {
                String response = client.postJson(ConnectProcessor.API_URL, ConnectProcessor.buildShareRequest(this, ConnectProcessor.buildSpotJson(entry.ssid, entry.bssid, entry.password, entry.securityType)));
                // A null or empty response skips the entry without removing it, so it is tried
                // again on a later pass.
                if (TextUtils.isEmpty(response)) {
                    Logger.info(TAG, "[share] no response, ssid: " + entry.ssid);
                    continue;
                }
                StringResponse stringResponse = ConnectProcessor.parseSpotsResponse(response);
                SharedPwdTracker.trackSharedPwd(stringResponse.status);
                // checkSharedWifi gives the status used for the user notification. The raw server
                // status is still what decides removal below.
                int shareStatus = ShareWifiNotifier.checkSharedWifi(entry.ssid, stringResponse);
                ShareWifiNotifier.getInstance().notifyStatus(shareStatus, entry.ssid, entry.bssid, stringResponse);
                Logger.debug(TAG, "[share] ssid: " + entry.ssid + ", status: " + stringResponse.status + ", share status: " + shareStatus);
                // Only status 0 removes the entry. Any other status keeps it queued and shows
                // share_fail with the ssid.
                if (stringResponse.status == 0) {
                    manager.removeShare(entry.ssid, entry.bssid);
                } else {
                    mainHandler.post(new ToastRunnable(this, getString(R.string.share_fail, entry.ssid)));
                }
            } else if (entry.reportType == 1) {
                // The invalidate request carries only the bssid and password, not the ssid.
                String response = client.postJson(ConnectProcessor.API_URL, ConnectProcessor.buildInvalidateRequest(this, ConnectProcessor.buildBssidPasswordJson(entry.bssid, entry.password)));
                if (TextUtils.isEmpty(response)) {
                    Logger.info(TAG, "[report] no response, ssid: " + entry.ssid);
                    continue;
                }
                int status = ConnectProcessor.parseDataResponse(response).status;
                Logger.debug(TAG, "[report] ssid: " + entry.ssid + ", status: " + status);
                // Unlike removeShare, this removal is also given the password.
                if (status == 0)
                    manager.removeErrorReport(entry.ssid, entry.bssid, entry.password);
            }
        }
        // This is posted even when some entries failed, so the service stops after every pass. A
        // later start with the share action creates it again.
        mainHandler.post(new StopServiceRunnable(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 10 is THREAD_PRIORITY_BACKGROUND.
        HandlerThread thread = new HandlerThread(TAG, 10);
        thread.start();
        looper = thread.getLooper();
        client = new HttpJsonClient();
        // The handler is published only after the looper and client exist, because
        // handleLocationChanged may use it as soon as the field is set.
        serviceHandler = new ServiceHandler(this, looper);
        locationReceiver = new LocationChangedReceiver(this, (byte) 0);
        registerReceiver(locationReceiver, new IntentFilter("com.free.wifi.password.hotspots.location_changed"));
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "service destroyed");
        // Cleared first, so that handleLocationChanged stops queueing passes on a looper that is
        // about to quit.
        serviceHandler = null;
        unregisterReceiver(locationReceiver);
        looper.quit();
        client.shutdown2();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts the service without queueing a pass.
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        if (intent != null && "com.free.wifi.password.hotspots.share_wifis".equals(intent.getAction())) {
            // Repeated starts collapse into one run.
            serviceHandler.removeMessages(1);
            serviceHandler.sendEmptyMessage(1);
        }
        return START_NOT_STICKY;
    }
}
