/*
 * Background service that mirrors the current wifi scan into the wifi-states table of the app's
 * content provider, along with the ping state of the connected row. System broadcasts reach it
 * through onStartCommand, which forwards each wrapped intent to a handler on the service's own
 * background thread. handleMessage then rebuilds the table from scan results, tracks network and
 * wifi state changes, and announces each refresh with a local ACTION_ACCESS_POINTS_UPDATED
 * broadcast. Rows are enriched from saved wifi configurations and from passwords in the encrypted
 * wifis table. onCreate must run before any message is handled, since it sets up the managers, the
 * handler thread and the ScanHandler.
 */
package com.free.wifi.password.hotspots;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.Pinger;
import com.free.wifi.password.hotspots.network.Quadruple;
import com.free.wifi.password.hotspots.provider.WifiStatesUri;
import com.free.wifi.password.hotspots.provider.WifisUri;
import com.free.wifi.password.hotspots.state.WifiStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiStateService extends Service implements Handler.Callback {

    static final String LOG_TAG = WifiStateService.class.getSimpleName();
    // Key for the encrypted ssid, bssid, password and alternative password columns of the wifis table.
    private static final String ROW_ENCRYPTION_KEY = "PLACEHOLDER_KEY_";
    /**
     * Returned to every client in onBind and wraps this service instance.
     */
    private final WifiStateBinder binder = new WifiStateBinder(this);
    WifiManager wifiManager;
    /**
     * Runs on the HandlerThread started in onCreate, so handleMessage and the database work it
     * triggers stay off the main thread.
     */
    Handler handler;
    private Looper looper;
    private ConnectivityManager connectivityManager;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last network info and wifi info seen, taken from onCreate or from NETWORK_STATE_CHANGED;
     * both are set to null when a wifi state change other than enabled arrives.
     */
    private NetworkInfo networkInfo;
    private WifiInfo wifiInfo;
    /**
     * Mirrors isConnected of the latest network info and decides in updatePingState whether a ping
     * runs.
     */
    private AtomicBoolean connected;
    private ScanHandler updater;
    /**
     * Starts at -1, which updatePingState treats as having no ping result; while connected it
     * holds the last value returned by Pinger.
     */
    private int pingState;
    /**
     * Watches the wifis URI; it is registered once in onCreate and unregistered in onDestroy.
     */
    private ContentObserver contentObserver;

    public WifiStateService() {
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers in this process get it; the reason is
     * "SCAN_RESULTS_AVAILABLE" or "NETWORK_STATE_CHANGED".
     */
    private void broadcastUpdate(String reason) {
        Intent updateIntent = new Intent("ACTION_ACCESS_POINTS_UPDATED");
        updateIntent.putExtra("REASON", reason);
        broadcastManager.sendBroadcast(updateIntent);
    }

    /**
     * Fills in each access point in place from three sources: matching saved WifiConfiguration
     * entries, stored rows of the wifis table, and the current connection. A config match sets
     * configuration to 2 and a stored-row match sets it to 3, but each does so only while the
     * value is still 0, so a config match wins when both apply. networkId, status and priority
     * come from the last matching config in the list.
     */
    private void applyConfiguredNetworks(List accessPoints) {
        // When this is null, the config loop is skipped and only stored rows and connection state
        // are applied.
        List configs = wifiManager.getConfiguredNetworks();
        List stored = queryStoredPasswords(accessPoints);
        Iterator aps = accessPoints.iterator();
        while (aps.hasNext()) {
            AccessPoint ap = (AccessPoint) aps.next();
            if (configs != null) {
                Iterator iterator = configs.iterator();
                while (iterator.hasNext()) {
                    boolean configOK = false;
                    WifiConfiguration config = (WifiConfiguration) iterator.next();
                    if (config != null) {
                        String apssid = ap.ssid;
                        String configssid = config.SSID;
                        if (configssid != null) {
                            int nlen = configssid.length();
                            // Saved SSIDs are wrapped in double quotes, so a seven-character value
                            // of "Home" in quotes becomes Home via substring(1, 5) and can be
                            // compared with the plain scan SSID; a one-character value is left as
                            // it is.
                            if (nlen > 1 && configssid.charAt(0) == '"' && configssid.charAt(nlen - 1) == '"') {
                                configssid = configssid.substring(1, nlen - 1);
                            }
                        }
                        if (apssid.equals(configssid)) {
                            // Security match: a config with key-management bit 1 matches when
                            // security is 3 to 6, and a config with bit 2 or 3 matches when
                            // security is 2. In every other case the config matches only if
                            // security equals 1 when a first WEP key is set, or 0 when it is not.
                            if (!config.allowedKeyManagement.get(1) || (ap.security != 3 && ap.security != 4 && ap.security != 5 && ap.security != 6)) {
                                if (!config.allowedKeyManagement.get(2) && !config.allowedKeyManagement.get(3) || ap.security != 2) {
                                    configOK = (config.wepKeys[0] != null ? 1 : 0) == ap.security;
                                } else {
                                    configOK = true;
                                }
                            } else {
                                configOK = true;
                            }
                            if (configOK) {
                                if (ap.configuration == 0) {
                                    ap.configuration = 2;
                                }
                                ap.networkId = config.networkId;
                                ap.status = config.status;
                                ap.priority = config.priority;
                            }
                        }
                    }
                }
            }
            // Stored rows must match on both SSID and BSSID; when several match, the last one sets
            // password and names.
            for (Iterator iterator1 = stored.iterator(); iterator1.hasNext(); ) {
                Quadruple row = (Quadruple) iterator1.next();
                if (((String) row.first).equals(ap.ssid) && ((String) row.second).equals(ap.bssid)) {
                    ap.password = (String) row.third;
                    ap.names = (String) row.fourth;
                    if (ap.configuration == 0) {
                        ap.configuration = 3;
                    }
                }
            }

            // Connection details apply only to the point whose network id equals the connected
            // one, and -1 is excluded so that unconfigured points never match. With a link speed
            // of 72, speed becomes "72Mbps".
            NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
            if (networkInfo != null) {
                state = networkInfo.getState();
            }
            if (wifiInfo != null && ap.networkId != -1 && ap.networkId == wifiInfo.getNetworkId()) {
                if ((state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    ap.networkState = state.ordinal();
                    if (state == NetworkInfo.State.CONNECTED) {
                        ap.speed = (new StringBuilder()).append(wifiInfo.getLinkSpeed()).append("Mbps").toString();
                    }
                }
            }
            int currentPingState = pingState;
            // The ping result is copied only to points in the CONNECTED state; every other point
            // keeps the ping state AccessPoint gave it.
            if (ap.networkState == NetworkInfo.State.CONNECTED.ordinal()) {
                ap.pingState = currentPingState;
            }
        }
    }

    /**
     * Builds one OR-joined selection of (ssid = 'E1' AND bssid = 'E2') clauses for each access
     * point whose configuration is not 1. Both values are hex-encrypted with ROW_ENCRYPTION_KEY,
     * so they compare against the stored form. The four returned columns are decrypted into
     * Quadruples of ssid, bssid, password and alternative passwords. The result is an empty list
     * when no point qualifies, when the cursor is null or has no rows, or when any step throws.
     */
    private List<Quadruple> queryStoredPasswords(List accessPoints) {
        StringBuilder selection = new StringBuilder();
        boolean start = false;
        AccessPoint ap;
        for (Iterator iterator = accessPoints.iterator(); iterator.hasNext(); ) {
            ap = (AccessPoint) iterator.next();
            if (ap.configuration != 1) {
                if (start) {
                    selection.append(" OR ");
                } else {
                    start = true;
                }
                selection.append("(");
                selection.append("ssid").append(" = '").append(ConnectProcessor.encryptHex(ap.ssid, ROW_ENCRYPTION_KEY)).append("' ")
                        .append("AND")
                        .append(' ')
                        .append("bssid").append(" = '").append(ConnectProcessor.encryptHex(ap.bssid, ROW_ENCRYPTION_KEY)).append("'");
                selection.append(")");
            }
        }
        String selectionStr = null;
        if (start) {
            selectionStr = selection.toString();
        }
        List list = Collections.emptyList();
        if (!TextUtils.isEmpty(selectionStr)) {
            Cursor cursor = getContentResolver().query(WifisUri.wifisUri, new String[]{"ssid", "bssid", "psd", "altpasswords"}, selectionStr, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Sized to the row count, since every row becomes exactly one Quadruple.
                    list = new ArrayList(cursor.getCount());
                    do {
                        String ssid = ConnectProcessor.decryptHex(cursor.getString(0), ROW_ENCRYPTION_KEY);
                        String bssid = ConnectProcessor.decryptHex(cursor.getString(1), ROW_ENCRYPTION_KEY);
                        String password = ConnectProcessor.decryptHex(cursor.getString(2), ROW_ENCRYPTION_KEY);
                        String names = ConnectProcessor.decryptHex(cursor.getString(3), ROW_ENCRYPTION_KEY);
                        list.add(new Quadruple(ssid, bssid, password, names));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Resets to an empty list so that rows decrypted before a failure are not
                // returned.
                list = Collections.emptyList();
            } finally {
                ConnectProcessor.closeQuietly(cursor);
            }
        }
        return list;
    }

    /**
     * Refreshes pingState and writes it to the wifi-states table. While connected, it pings the
     * BSSID of the current wifi info. When not connected, it drops the value to -1 and writes only
     * if the value was not already -1. The batch first sets ping_state to -1 on every row, then,
     * when connected with a result other than -1, sets the result on rows whose network_state is
     * CONNECTED, so only the connected row carries it.
     */
    private void updatePingState() {
        boolean shouldUpdateDb = false;
        if (connected.get()) {
            pingState = Pinger.ping(this, wifiInfo.getBSSID());
            shouldUpdateDb = true;
        } else if (pingState != -1) {
            pingState = -1;
            shouldUpdateDb = true;
        }
        Logger.debug(LOG_TAG, (new StringBuilder()).append("updatePingState, connected: ").append(connected.get()).append(", pingState: ").append(pingState).append(", shouldUpdateDb: ").append(shouldUpdateDb).toString());
        if (shouldUpdateDb) {
            ArrayList args = new ArrayList();
            args.add(ContentProviderOperation.newUpdate(WifiStatesUri.wifiStatesUri).withValue("ping_state", Integer.valueOf(-1)).build());
            int currentState = pingState;
            if (connected.get() && currentState != -1) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(WifiStatesUri.wifiStatesUri, new String[]{"ssid", "bssid"}, "network_state = ?", new String[]{String.valueOf(NetworkInfo.State.CONNECTED.ordinal())}, null);
                    if (cursor != null) {
                        for (; cursor.moveToNext(); ) {
                            String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                            String bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                            // Updates WifiStateHelper for each connected row by ping result: 1
                            // marks it limited unless it is already unauthorized, 2 marks it
                            // unauthorized, and 0 forgets the BSSID when it was marked limited.
                            if (currentState == 1) {
                                if (!WifiStateHelper.getInstance().isWifiUnAuthorized(bssid, ssid)) {
                                    WifiStateHelper.getInstance().markLimited(bssid, ssid);
                                }
                            } else if (currentState == 2) {
                                WifiStateHelper.getInstance().markUnAuthorized(bssid, ssid);
                            } else if (currentState == 0 && WifiStateHelper.getInstance().isWifiLimited(bssid, ssid)) {
                                WifiStateHelper.getInstance().forget(bssid);
                            }
                        }

                    }
                } catch (Exception e) {

                } finally {
                    ConnectProcessor.closeQuietly(cursor);
                }
                args.add(ContentProviderOperation.newUpdate(WifiStatesUri.wifiStatesUri).withValue("ping_state", Integer.valueOf(pingState)).withSelection("network_state = ?", new String[]{String.valueOf(NetworkInfo.State.CONNECTED.ordinal())}).build());
            }
            try {
                // Both updates go to the provider in a single applyBatch call, with the reset
                // always applied before the per-row value.
                getContentResolver().applyBatch("com.free.wifi.password.hotspots", args);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row of the wifi-states table, leaving clients with an empty list.
     */
    private void clearAccessPoints() {
        Logger.debug(LOG_TAG, "clearAccessPoints E");
        getContentResolver().delete(WifiStatesUri.wifiStatesUri, null, null);
        Logger.debug(LOG_TAG, "clearAccessPoints X");
    }

    /**
     * Rebuilds the wifi-states table from the latest scan when the wifi state is enabled, clears
     * it when wifi is disabled, and leaves it untouched in any other state. Scan results with a
     * null or empty SSID, or with the ad-hoc [IBSS] capability, are dropped. Five results with one
     * hidden and one ad-hoc network therefore give three inserts. TimingLogger logs how long each
     * phase took.
     */
    private void updateAccessPoints() {
        Logger.debug(LOG_TAG, "updateAccessPoints E");
        int wifiState = wifiManager.getWifiState();
        if (wifiState == 3) {
            TimingLogger logger = new TimingLogger(LOG_TAG, "updateAccessPoints");
            List scanResults;
            if ((scanResults = wifiManager.getScanResults()) == null) {
                scanResults = Collections.emptyList();
            }
            List accessPoints = new ArrayList(scanResults.size());
            Iterator sr = scanResults.iterator();
            while (sr.hasNext()) {
                ScanResult scanResult = (ScanResult) sr.next();
                if (scanResult.SSID != null && scanResult.SSID.length() != 0 && !scanResult.capabilities.contains("[IBSS]")) {
                    accessPoints.add(new AccessPoint(scanResult));
                }
            }
            logger.addSplit("process scanResults");
            applyConfiguredNetworks(accessPoints);
            logger.addSplit("process configs");
            ArrayList operations = new ArrayList();
            // The delete comes first in the same batch, so the inserts replace the previous scan
            // instead of adding to it.
            operations.add(ContentProviderOperation.newDelete(WifiStatesUri.wifiStatesUri).build());
            for (Object accessPoint : accessPoints) {
                AccessPoint ap = (AccessPoint) accessPoint;
                Logger.debug(LOG_TAG, (new StringBuilder()).append("updateAccessPoints, accessPoints: ").append(ap).toString());
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(WifiStatesUri.wifiStatesUri);
                ContentValues values = new ContentValues(7);
                values.put("ssid", ap.ssid);
                values.put("bssid", ap.bssid);
                values.put("network_id", Integer.valueOf(ap.networkId));
                values.put("security", Integer.valueOf(ap.security));
                values.put("level", Integer.valueOf(ap.level));
                values.put("configuration", Integer.valueOf(ap.configuration));
                values.put("password", ap.password);
                values.put("status", Integer.valueOf(ap.status));
                values.put("priority", Integer.valueOf(ap.priority));
                values.put("speed", ap.speed);
                values.put("network_state", Integer.valueOf(ap.networkState));
                values.put("ping_state", Integer.valueOf(ap.pingState));
                values.put("altpasswords", ap.names);
                // Yield is allowed between inserts, so the provider may let other work run during
                // a long batch.
                operations.add(builder.withValues(values).withYieldAllowed(true).build());
            }

            try {
                getContentResolver().applyBatch("com.free.wifi.password.hotspots", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            logger.addSplit("update database");
            logger.dumpToLog();
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            clearAccessPoints();
        }
    }

    /**
     * Both delegate to the ScanHandler created in onCreate, so they cannot be called before
     * onCreate has run.
     */
    public final void start() {
        updater.scanImmediately();
    }

    public final void stopUpdates() {
        updater.stopScanning();
    }

    /**
     * Runs on the background handler thread. Forwarded intents are dispatched by action, and other
     * messages by what, where 1 only rebuilds the table. It returns true for scan results and
     * network-state changes and false otherwise.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof Intent) {
            Intent intent = (Intent) msg.obj;
            String action = intent.getAction();
            Logger.debug(LOG_TAG, (new StringBuilder()).append("handleMessage, action: ").append(action).toString());
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                updateAccessPoints();
                // Pings only when no result is held yet, so a scan while connected does not ping
                // again; network-state changes refresh the ping instead.
                if (pingState == -1) {
                    updatePingState();
                }
                broadcastUpdate("SCAN_RESULTS_AVAILABLE");
                return true;
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                boolean flag = false;
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo info2 = null;
                // The wifi info extra is read only on API 14 and later; when it is missing, the
                // wifi info is taken from getConnectionInfo below.
                if (info.isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        info2 = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    }
                    intent.getStringExtra(WifiManager.EXTRA_BSSID);
                }
                Logger.debug(LOG_TAG, (new StringBuilder()).append("updateConnectionState, networkInfo: ").append(info).toString());
                // When wifi is off, scanning pauses, the stored connection state is kept, and flag
                // stays false, so nothing is refreshed or broadcast.
                if (!wifiManager.isWifiEnabled()) {
                    updater.pauseScanning();
                } else {
                    // Scanning pauses while an IP address is being obtained and resumes in any
                    // other detailed state.
                    if (info.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        updater.pauseScanning();
                    } else {
                        updater.resumeScanning();
                    }
                    // Refreshes only when the coarse state differs from the previous one or none
                    // was stored. For example, CONNECTING to CONNECTED refreshes, while two
                    // CONNECTED updates in a row that differ only in detailed state do not.
                    flag = !(networkInfo != null && networkInfo.getState() == info.getState());
                    networkInfo = info;
                    if (info2 != null) {
                        wifiInfo = info2;
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    connected.set(info.isConnected());
                }
                if (flag) {
                    updateAccessPoints();
                    updatePingState();
                    broadcastUpdate("NETWORK_STATE_CHANGED");
                }
                return true;
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as unknown. Enabled resumes scanning and returns without
                // touching the connection state. Disabled clears the table and then falls through,
                // like every other state, to reset the ping, wifi and network info and pause
                // scanning.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        updater.resumeScanning();
                        return false;
                    case WifiManager.WIFI_STATE_DISABLED:
                        clearAccessPoints();
                        break;
                }
                pingState = -1;
                wifiInfo = null;
                networkInfo = null;
                connected.set(false);
                updater.pauseScanning();
            }

        } else {
            switch (msg.what) {
                case 1:
                    Logger.debug(LOG_TAG, "handleMessage, update access points");
                    updateAccessPoints();
                    break;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(LOG_TAG, (new StringBuilder()).append("onBind intent: ").append(intent).toString());
        return binder;
    }

    /**
     * Captures the initial connection, then starts a background HandlerThread whose looper drives
     * handleMessage. The WifiStateObserver is created only after the handler because it is given
     * that handler.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        pingState = -1;
        wifiInfo = wifiManager.getConnectionInfo();
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connected = new AtomicBoolean(networkInfo.isConnected());
        HandlerThread thread = new HandlerThread("WifiStateService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper, this);
        updater = new ScanHandler(this);
        if (contentObserver == null) {
            contentObserver = new WifiStateObserver(this, handler);
            getContentResolver().registerContentObserver(WifisUri.wifisUri, false, contentObserver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer, then quits the looper, which ends the background thread and
        // drops any messages still pending.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Broadcasts arrive as ACTION_BROADCAST_RECEIVED with the original intent in the "intent"
        // extra; it is posted as message 0 so handleMessage processes it off the main thread. Null
        // intents, other actions and extras that are not intents are ignored.
        if (intent != null && "ACTION_BROADCAST_RECEIVED".equals(intent.getAction())) {
            Parcelable parcelable = intent.getParcelableExtra("intent");
            if (parcelable instanceof Intent) {
                Intent sourceIntent = (Intent) parcelable;
                handler.obtainMessage(0, sourceIntent).sendToTarget();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // passes a null intent, which the check above skips.
        return START_STICKY;
    }
}
