/*
 * Runs the Wi-Fi connect workflow on one background handler thread, driven by numbered messages.
 * Each step queues the next: check Wi-Fi (2), load the scanned rows (3), try the networks the rows
 * already allow (4), check mobile data (5), then ask the server for shared passwords and try them
 * (6). The run ends with success (10) or failure (11). Public methods only enqueue messages. The
 * steps share rowInfos, connectState and state, and broadcastState records each state code and
 * sends it out as a status_changed broadcast. A queued message 8 serves as the pause flag, which
 * long steps poll through isPaused. An intent with the ping-only action pauses the workflow and
 * runs a single ping step (17) instead.
 */
package com.free.wifi.password.hotspots;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.connect.ConnectMonitor;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.connect.ConnectRequest;
import com.free.wifi.password.hotspots.connect.NoOpConnectObserver;
import com.free.wifi.password.hotspots.connect.WifiConnectHandler;
import com.free.wifi.password.hotspots.response.JsonResponse;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.Pinger;
import com.free.wifi.password.hotspots.network.ToastPoster;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.provider.WifisUri;
import com.free.wifi.password.hotspots.state.WifiStateHelper;
import com.free.wifi.password.hotspots.tracking.ResultTracker;
import com.free.wifi.password.hotspots.tracking.ResultTrackerBuilder;
import com.free.wifi.password.hotspots.tracking.SharedPwdTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Bound service whose binder hands out this instance. Callers talk to it through the public
 * methods below, which do no work themselves and only post to workHandler.
 */
public class WifiMasterConnectionService extends Service {

    /**
     * Bound to the main looper, so AdvancedUnlockDone, posted from case 15, runs on the UI thread
     * rather than on the worker.
     */
    private static final Handler mainHandler;
    /**
     * Static, so it outlives any one instance; onStartCommand sets it to true when a ping-only
     * intent arrives.
     */
    static boolean pingOnlyMode = false;
    static volatile boolean scanRequested;
    static volatile boolean serviceIdle;
    /**
     * Built in onCreate with the shared WifiHelper; startTracking and stopTracking only toggle its
     * auto-connect setting.
     */
    ServerClient statsTracker;
    /**
     * Last code passed to broadcastState, recorded even when no broadcast is sent. It is volatile
     * because getState reads it from callers' threads while the worker writes it.
     */
    volatile int state;
    private ScanServiceBinder binder;
    private long connectStartTime;
    /**
     * Set to 2 while a step runs, 1 when a run ends, is paused or stops, and 0 when the Wi-Fi
     * check fails; it starts at 1.
     */
    private volatile int connectState;
    private HttpJsonClient dataStore;
    /**
     * True only for the length of handleMessage; hasPendingWork reads it so a step in progress
     * counts as pending even with an empty queue.
     */
    private boolean handlingMessage;
    /**
     * Scanned rows shared by all steps. loadRowInfos replaces the list, checkWifiSupport sets it
     * to null, and several steps change row status in place and re-sort it.
     */
    private volatile ArrayList rowInfos;
    private ConnectionServiceReceiver wifiReceiver;
    private volatile Looper workerLooper;
    /**
     * Every step and every public entry point posts to this handler; it runs on the HandlerThread
     * started in onCreate, so steps never overlap.
     */
    private volatile WorkHandler workHandler;
    private volatile WifiHelper wifiController;
    /**
     * One listener instance passed to every ConnectRequest made by connectSharedWifis and
     * connectWithLocal.
     */
    private final ConnectMonitor stateListener;

    static {
        final String[] sEncryptSQlFields = {"_id", "ssid", "bssid", "psd"};
        // The service starts out idle with no scan requested; both flags are static and shared by
        // all instances.
        serviceIdle = true;
        scanRequested = false;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public WifiMasterConnectionService() {
        binder = new ScanServiceBinder(this);
        rowInfos = null;
        // 1 is the idle value that the end-of-run cases also restore.
        connectState = 1;
        state = 0;
        // Created in the constructor so it is ready before onCreate or any message can start a
        // connect attempt.
        stateListener = new StateListenerImpl(this, (byte) 0);
    }

    /**
     * Copies passwords from the server reply into the local rows. For each row still at status 0,
     * every server spot with the same SSID overwrites its password and altPasswords, sets status 2
     * and type 4, and adds one to the count. Example: local rows A(0), B(2), C(0) and server spots
     * A and C give a count of 2, and B is untouched. If one row matches two spots, it counts twice
     * and keeps the last spot's data.
     */
    private int applyServerSpots(JSONObject data, ArrayList rowInfos, boolean isAdvancedUnlock) {
        ArrayList serverSpots = ConnectProcessor.parseSharedPasswords(data.optJSONArray("spots"));
        int matchedCount = 0;
        for (Iterator localIt = rowInfos.iterator(); localIt.hasNext(); ) {
            Iterator serverIt;
            WifiRowInfo localAp = (WifiRowInfo) localIt.next();
            // Only rows with nothing usable yet (status 0) take server data, so networks already
            // reachable keep their own credentials.
            if (localAp.status != 0)
                continue;
            serverIt = serverSpots.iterator();
            while (serverIt.hasNext()) {
                WifiRowInfo serverAp = (WifiRowInfo) serverIt.next();
                // Matching is by SSID alone; the server BSSID is not compared.
                if (!localAp.ssid.equals(serverAp.ssid))
                    continue;
                localAp.password = serverAp.password;
                // Type 4 is what connectSharedWifis later uses to pick rows to store and try, and
                // status 2 makes the row eligible for an attempt.
                localAp.status = 2;
                localAp.type = 4;
                localAp.altPasswords = serverAp.altPasswords;
                matchedCount++;
            }
        }
        // The display flag is the inverse of isAdvancedUnlock, so single-network unlock runs
        // report the count without asking for it to be shown.
        if (matchedCount > 0)
            broadcastState(64, getResources().getQuantityString(R.plurals.shared_passwords_found, matchedCount, Integer.valueOf(matchedCount)), true, !isAdvancedUnlock);
        else
            broadcastState(64, getString(R.string.no_shared_password_found), true, !isAdvancedUnlock);
        return matchedCount;
    }

    /**
     * Builds a message aimed at workHandler with a new what, carrying over arg1, arg2, obj and the
     * data bundle. Chained steps such as 2 to 3 to 4 therefore keep the original payload. A null
     * old message gives a plain message with no payload.
     */
    private Message cloneMessage(Message old, int newWhat) {
        Message message = Message.obtain(workHandler, newWhat);
        if (old == null)
            return message;
        else {
            message.arg1 = old.arg1;
            message.arg2 = old.arg2;
            message.obj = old.obj;
            // peekData hands over the existing bundle reference without creating a new one, so
            // both messages share the same Bundle.
            message.setData(old.peekData());
            return message;
        }
    }

    /**
     * Always records the code in the state field. It broadcasts only when handled is true, adding
     * the description, the display flag and a service_sender marker so receivers can tell these
     * broadcasts came from this service.
     */
    private void broadcastState(int state, CharSequence description, boolean handled, boolean shouldShow) {
        Logger.debug("WifiMasterConnectionService", "sendOnStateChangedEvent: state is " + state);
        this.state = state;
        if (handled) {
            Intent intent = new Intent("com.free.wifi.password.hotspots.status_changed");
            intent.putExtra("state", state);
            intent.putExtra("description", description);
            intent.putExtra("display", shouldShow);
            intent.putExtra("service_sender", true);
            sendBroadcast(intent);
        }
    }

    /**
     * Stores every type 4 row through the content provider, then tries the type 4 rows in sorted
     * order. Returns true if a non-forbidden row is already connected (status 4), if a shared row
     * connects with 200, or if the result is 204 and the network that did connect is neither
     * forbidden nor limited. Otherwise it returns false; when at least one row was counted, it
     * first broadcasts 67.
     */
    private boolean connectSharedWifis(ArrayList rowInfos) {
        boolean success = false;
        int sharedTried = 0;
        ContentResolver resolver = getContentResolver();
        for (Iterator it = rowInfos.iterator(); it.hasNext(); ) {
            WifiRowInfo row = (WifiRowInfo) it.next();
            // Counts rows at status 2 or above whose type is not 1. The count feeds the plural
            // message, and a count of 0 skips the whole connect loop.
            if (row.status >= 2 && row.type != 1)
                sharedTried++;
            if (row.type != 4)
                continue;
            // Store the shared password locally, encrypted
            String encryptSSID = ConnectProcessor.encryptHex(row.ssid, "PLACEHOLDER_KEY_");
            String encryptBSSID = ConnectProcessor.encryptHex(row.bssid, "PLACEHOLDER_KEY_");
            ConnectProcessor.deleteWifiRecord(this, encryptSSID, encryptBSSID, null);
            ContentValues values = new ContentValues();
            values.put("ssid", encryptSSID);
            values.put("bssid", encryptBSSID);
            values.put("psd", ConnectProcessor.encryptHex(row.password, "PLACEHOLDER_KEY_"));
            values.put("altpasswords", ConnectProcessor.encryptHex(row.altPasswords, "PLACEHOLDER_KEY_"));
            resolver.insert(WifisUri.wifisUri, values);
        }
        // Sorts by WifiRowInfo's natural order before the attempts, so rows are tried in that
        // order.
        Collections.sort(rowInfos);
        if (sharedTried != 0) {
            broadcastState(62, getResources().getQuantityString(R.plurals.accessible_wifi_count, sharedTried, Integer.valueOf(sharedTried)), true, true);
            // A missing preference becomes an empty set, so contains checks below never see null.
            Set forbiddenWifis = ConnectProcessor.getStringSetPrefs(this, "forbidden_wifis_name");
            if (forbiddenWifis == null)
                forbiddenWifis = new HashSet(0);
            Iterator it;
            it = rowInfos.iterator();
            while (it.hasNext()) {
                WifiRowInfo rowInfo = (WifiRowInfo) it.next();
                // A connected row that the user has forbidden is demoted to 2 and the loop moves
                // on. A connected row that is not forbidden ends the method at once with true.
                if (rowInfo.status == 4) {
                    if (forbiddenWifis.contains(rowInfo.ssid))
                        rowInfo.status = 2;
                    else {
                        Logger.info("WifiMasterConnectionService", "there is already a connected WiFi.");
                        return true;
                    }
                } else if (rowInfo.authState != 2 && rowInfo.status != 0 && rowInfo.status != -1 && rowInfo.status == 2 && 4 == rowInfo.type)
                    if (forbiddenWifis.contains(rowInfo.ssid)) {
                        // A forbidden shared row is disabled instead of tried.
                        rowInfo.enabled = false;
                        continue;
                    } else {
                        // Status 3 marks the row as in progress while the attempt runs.
                        rowInfo.status = 3;
                        broadcastState(65, getString(R.string.connecting_to_wifi, ConnectProcessor.boldHtml(rowInfo.ssid)), true, true);
                        // The row keeps the network id returned for the configuration built from
                        // its SSID, password and security.
                        rowInfo.networkId = wifiController.addNetwork(WifiHelper.buildConfiguration(rowInfo.ssid, rowInfo.password, rowInfo.security));
                        ConnectRequest connectRequest = new ConnectRequest(rowInfo);
                        connectRequest.setObserver(new NoOpConnectObserver());
                        connectRequest.setMonitor(stateListener);
                        // processConnect returns its result before the switch runs, so the worker
                        // thread waits here through each attempt. Codes other than 200, 204, 400
                        // and 401 fall through to the next row.
                        int result = new WifiConnectHandler(connectRequest).processConnect().resultCode;
                        switch (result) {
                            case 200: {
                                wifiController.refreshConnectionInfo();
                                broadcastState(66, getString(R.string.connected_to_wifi, ConnectProcessor.boldHtml(rowInfo.ssid)), true, false);
                                (new ResultTrackerBuilder()).setSource("by_shared_wifi").setCode(200).build().sendTrack();
                                return true;
                            }
                            // 204 means a different network came up. The row goes back to 2, and
                            // that network counts as success only if its SSID is not forbidden and
                            // WifiStateHelper does not flag it as limited.
                            case 204: {
                                WifiInfo connectedInfo = wifiController.refreshConnectionInfo();
                                rowInfo.status = 2;
                                String connectedSsid = ConnectProcessor.stripQuotes(connectedInfo.getSSID());
                                if (forbiddenWifis.contains(connectedSsid) || WifiStateHelper.getInstance().isWifiLimited(connectedInfo.getBSSID(), connectedSsid)) {
                                    return success;
                                }
                                broadcastState(66, getString(R.string.connected_to_wifi, ConnectProcessor.boldHtml(connectedSsid)), true, false);
                                success = true;
                                return success;
                            }
                            // A rejected shared password is sent to addErrorReport and the row
                            // drops to 0, which keeps this pass from trying it again.
                            case 400: {
                                if (rowInfo.type == 4) {
                                    Logger.debug("WifiMasterConnectionService", "unlockWifisWithServer, removeNetwork, ssid: " + rowInfo.ssid);
                                    WifiRecordManager.getInstance().addErrorReport(rowInfo.ssid, rowInfo.bssid, rowInfo.password);
                                    rowInfo.status = 0;
                                } else {
                                    rowInfo.status = 2;
                                }
                                (new ResultTrackerBuilder()).setSource("by_shared_wifi").setCode(400).build().sendTrack();
                                continue;
                            }
                            // 401 shows a toast and leaves the row at 2; the loop then tries the
                            // next row.
                            case 401: {
                                ToastPoster.showToast();
                                rowInfo.status = 2;
                                (new ResultTrackerBuilder()).setSource("by_shared_wifi").setCode(401).build().sendTrack();
                                continue;
                            }
                        }
                        continue;
                    }
            }
            // Reached only when no row succeeded: the list is re-sorted and state 67 is sent
            // without being shown.
            Collections.sort(rowInfos);
            broadcastState(67, "connection with server failed", true, false);
        }
        return success;
    }

    /**
     * Returns true when the server step failed and the caller should finish with message 11. It
     * returns false when the run is over in another way: connected (10 already sent unless
     * advanced), paused, or, in advanced mode, finished for case 15 to inspect.
     */
    private boolean connectWithServer(ArrayList rowInfos, boolean isAdvancedUnlock) {
        // When no network comes up, true is returned so the caller can treat the run as failed;
        // waitForNetwork has already broadcast state 104. A pause while waiting is no failure.
        if (!waitForNetwork(isAdvancedUnlock))
            return !isPaused();
        String gettingText = getString(R.string.querying_shared_passwords);
        // 61 is shown only outside advanced unlock, like the other progress states in this method.
        broadcastState(61, gettingText, true, !isAdvancedUnlock);
        Set forbiddenWifis = ConnectProcessor.getStringSetPrefs(this, "forbidden_wifis_name");
        if (forbiddenWifis == null)
            forbiddenWifis = new HashSet(0);
        ArrayList requestedWifis = new ArrayList();
        // The rows are sent to the server, and requestedWifis is handed to the
        // SharedWifiCollector. Its size afterwards is logged as the request count beside the
        // number of matches.
        String s = ConnectProcessor.uploadSpots(dataStore, rowInfos, new SharedWifiCollector(forbiddenWifis, requestedWifis));
        // A pause that arrived during the network call ends the step quietly with false, so no
        // failure message follows.
        if (isPaused())
            return false;
        // An empty or null reply and an unparsable reply both broadcast 63 and count as failure.
        if (s == null || s.length() == 0) {
            Logger.info("WifiMasterConnectionService", "get shared WiFi failed, response is null.");
            broadcastState(63, "access server failed", true, false);
            return true;
        }
        JsonResponse response = ConnectProcessor.parseDataResponse(s);
        if (response == null) {
            Logger.error("WifiMasterConnectionService", "get shared WiFi failed, reponse is unavailable.");
            broadcastState(63, "access server failed", true, false);
            return true;
        }
        int status = response.status;
        SharedPwdTracker.trackGetSharedPwd(status);
        // Only status 0 carries passwords. Statuses 3, 4, 5 and any other value are logged and
        // return true, so the caller reports failure.
        switch (status) {
            case 0: {
                int responseCount = applyServerSpots(response.data, rowInfos, isAdvancedUnlock);
                int requestCount = requestedWifis.size();
                LorviRenAnalytics.trackEvent("get_shared_pwd", "response_count", String.valueOf(responseCount), requestCount);
                Logger.debug("WifiMasterConnectionService", String.format("GetSharedPwd response: %d of request: %d", responseCount, requestCount));
                // Success needs at least one matched row and a connection from connectSharedWifis.
                // In advanced mode no message 10 is sent, and case 15 looks at the row's status
                // instead.
                if (responseCount > 0) {
                    if (connectSharedWifis(rowInfos)) {
                        if (!isAdvancedUnlock)
                            workHandler.sendEmptyMessage(10);
                        return false;
                    }
                } else {
                    (new ResultTrackerBuilder()).setSource("by_shared_wifi").setCode(403).build().sendTrack();
                }
                // Both the no-match and the failed-connect paths end here. They fail (true) unless
                // a pause is queued, in which case the step ends quietly.
                return !isPaused();
            }
            case 3: {
                Logger.info("WifiMasterConnectionService", "params is wrong.");
                return true;
            }
            case 4:
                Logger.info("WifiMasterConnectionService", "params decrypt failed.");
                return true;
            case 5:
                Logger.info("WifiMasterConnectionService", "database of server operation failed.");
                return true;
        }
        Logger.info("WifiMasterConnectionService", "unknown ERROR.");
        return true;
    }

    /**
     * Replaces the shared list with a fresh load and broadcasts 24, shown only outside advanced
     * mode. It always returns true.
     */
    private boolean loadRowInfos(boolean isAdvancedUnlock) {
        rowInfos = WifiRowLoader.getAllWifiRows(this);
        broadcastState(24, "", true, !isAdvancedUnlock);
        return true;
    }

    /**
     * Tries the rows that already have usable credentials. It returns true when local attempts
     * failed and the caller should go to the next stage (case 4 sends 5, case 19 sends 18). It
     * returns false when the run ended here: a connection was found and 10 was sent, a pause was
     * seen, or the list was empty and 9 was sent. Example: an empty list sends 9 and returns
     * false, so case 4 does not also send 5.
     */
    private boolean connectWithLocal(boolean isAdvancedUnlock) {
        boolean flag = false;
        if (rowInfos == null || rowInfos.isEmpty()) {
            workHandler.sendEmptyMessage(9);
            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] failed, no wifi");
            flag = false;
        } else {
            int size = 0;
            WifiRowInfo rowInfo = null;
            Iterator rowIterator = rowInfos.iterator();
            while (rowIterator.hasNext()) {
                rowInfo = (WifiRowInfo) rowIterator.next();
                Logger.debug("WifiMasterConnectionService", "ssid: " + rowInfo.ssid + ", config: " + rowInfo.type + ", level: " + rowInfo.level + ", enable:" + rowInfo.enabled + ", priority:" + rowInfo.priority);
                // Every row at status 2 or above counts as accessible; the count goes into
                // broadcast 31.
                if (rowInfo.status >= 2)
                    ++size;
            }
            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] find " + size + " accessible wifi");
            broadcastState(31, getResources().getQuantityString(R.plurals.accessible_wifi_count, size, Integer.valueOf(size)), true, true);
            // With no accessible row, the method returns true without trying anything, so the run
            // moves on to the mobile data check.
            if (size != 0) {
                Set forbiddenWifis = ConnectProcessor.getStringSetPrefs(this, "forbidden_wifis_name");
                if (forbiddenWifis == null)
                    forbiddenWifis = new HashSet(0);
                rowIterator = rowInfos.iterator();

                while (rowIterator.hasNext()) {
                    rowInfo = (WifiRowInfo) rowIterator.next();
                    // Checked before each row so that a pause stops the pass between attempts.
                    if (isPaused()) {
                        Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] failed, cancelled");
                        return false;
                    }
                    boolean needReconnect = true;
                    // A row already connected counts as success unless the user forbade it, or, in
                    // advanced mode, its authState is 1. In those two cases it is demoted to 2 and
                    // the loop goes on.
                    if (rowInfo.status == 4) {
                        if (forbiddenWifis.contains(rowInfo.ssid)) {
                            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] ignore forbidden wifi : " + rowInfo.ssid);
                            rowInfo.status = 2;
                        } else if (isAdvancedUnlock && rowInfo.authState == 1) {
                            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] ignore authorized wifi : " + rowInfo.ssid);
                            rowInfo.status = 2;
                        } else {
                            Logger.info("WifiMasterConnectionService", "[startConnnectionWithLocal] there is already a connected WiFi.");
                            workHandler.sendEmptyMessage(10);
                            return false;
                        }
                    } else {
                        // In advanced mode, rows flagged unauthorized by WifiStateHelper are
                        // skipped, and rows with authState 2 are skipped in every mode. Both leave
                        // the row's status unchanged.
                        if (isAdvancedUnlock && WifiStateHelper.getInstance().isWifiUnAuthorized(rowInfo.bssid, rowInfo.ssid)) {
                            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] ignore authorized wifi : " + rowInfo.ssid);
                            needReconnect = false;
                        } else if (rowInfo.authState == 2) {
                            Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] ignore limited wifi : " + rowInfo.ssid);
                            needReconnect = false;
                        } else {
                            // The first row at 0 or -1 ends the pass with true, so no row after it
                            // in the sorted list is tried.
                            if (rowInfo.status == 0 || rowInfo.status == -1) {
                                Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] failed, no left accessible wifi");
                                return true;
                            }
                            // Only status 2 rows are attempted. Rows at other statuses, such as 3,
                            // fall through without an attempt.
                            if (rowInfo.status == 2) {
                                if (forbiddenWifis.contains(rowInfo.ssid)) {
                                    rowInfo.enabled = false;
                                    Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] ignore forbidden wifi : " + rowInfo.ssid);
                                    needReconnect = false;
                                } else {
                                    Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] connecting wifi : " + rowInfo.ssid);
                                    // A second pause check right before the attempt keeps a pause
                                    // that arrived during the earlier checks from starting a
                                    // connection.
                                    if (isPaused()) {
                                        needReconnect = false;
                                    } else {
                                        if (rowInfo.status == 4) {
                                            needReconnect = true;
                                        } else if (rowInfo.status == 0 || rowInfo.status == -1) {
                                            needReconnect = false;
                                        } else {
                                            // The row is marked in progress and 32 announces which
                                            // SSID is being tried.
                                            rowInfo.status = 3;
                                            broadcastState(32, getString(R.string.connecting_to_wifi, ConnectProcessor.boldHtml(rowInfo.ssid)), true, true);
                                            ConnectRequest connectRequest = new ConnectRequest(rowInfo);
                                            connectRequest.setObserver(new NoOpConnectObserver());
                                            connectRequest.setMonitor(stateListener);
                                            int result = new WifiConnectHandler(connectRequest).processConnect().resultCode;
                                            switch (result) {
                                                // On 200 the row becomes 4. A success event is sent
                                                // only for type 3 (local data) or type 2 (direct
                                                // connect); other types send none.
                                                case 200: {
                                                    wifiController.refreshConnectionInfo();
                                                    rowInfo.status = 4;
                                                    broadcastState(33, getString(R.string.connected_to_wifi, ConnectProcessor.boldHtml(rowInfo.ssid)), true, false);
                                                    if (rowInfo.type == 3) {
                                                        (new ResultTrackerBuilder()).setSource("by_local_data").setCode(200).build().sendTrack();
                                                    } else if (rowInfo.type == 2) {
                                                        (new ResultTrackerBuilder()).setSource("by_direct_connect").setCode(200).build().sendTrack();
                                                    }
                                                    needReconnect = true;
                                                    break;
                                                }
                                                // A different network came up. The attempted row
                                                // returns to 2, and success is accepted only for a
                                                // network that is neither forbidden nor limited.
                                                case 204: {
                                                    rowInfo.status = 2;
                                                    WifiInfo connectedInfo = wifiController.refreshConnectionInfo();
                                                    String connectedSsid = ConnectProcessor.stripQuotes(connectedInfo.getSSID());
                                                    if (forbiddenWifis.contains(connectedSsid) || WifiStateHelper.getInstance().isWifiLimited(connectedInfo.getBSSID(), connectedSsid))
                                                        needReconnect = false;
                                                    else {
                                                        broadcastState(33, getString(R.string.connected_to_wifi, ConnectProcessor.boldHtml(connectedSsid)), true, false);
                                                        needReconnect = true;
                                                    }
                                                    break;
                                                }

                                                // Every type ends at status 0 after 400, so this
                                                // pass does not try the row again, and the failure
                                                // is tracked under local data.
                                                case 400:
                                                    Logger.debug("WifiMasterConnectionService", "accessOneWifiWithLocal, but not removeNetwork, ssid: " + rowInfo.ssid);
                                                    switch (rowInfo.type) {
                                                        case 2:
                                                        case 3:
                                                            rowInfo.status = 0;
                                                            break;
                                                        default:
                                                            rowInfo.status = 0;
                                                            break;
                                                    }
                                                    (new ResultTrackerBuilder()).setSource("by_local_data").setCode(400).build().sendTrack();
                                                    needReconnect = false;
                                                    break;

                                                // 401 keeps the row at 2, shows a toast and tracks
                                                // the code, then the loop moves to the next row.
                                                case 401:
                                                    ToastPoster.showToast();
                                                    rowInfo.status = 2;
                                                    (new ResultTrackerBuilder()).setSource("by_local_data").setCode(401).build().sendTrack();
                                                    needReconnect = false;
                                                    break;

                                                default:
                                                    needReconnect = false;
                                                    break;
                                            }
                                        }
                                    }
                                    Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] connect wifi : " + rowInfo.ssid + ", success ? " + needReconnect);
                                    // Any success sends 10 and returns false, so the caller does
                                    // not continue the chain.
                                    if (needReconnect) {
                                        workHandler.sendEmptyMessage(10);
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                // All rows were tried without success: re-sort, send 34 without showing it, and
                // report failure to the caller.
                Collections.sort(rowInfos);
                broadcastState(34, "connection with local failed.", true, false);
                Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] failed");
                flag = true;
            } else {
                Logger.debug("WifiMasterConnectionService", "[startConnnectionWithLocal] failed, no accessible wifi");
                flag = true;

            }
        }
        return flag;
    }

    // Waits up to 10 seconds for an available network.
    private boolean waitForNetwork(boolean isAdvancedUnlock) {
        // Polls the active network every 100 ms. It returns true as soon as one is available, and
        // false when a pause is queued (without a broadcast) or after 10 seconds (with broadcast
        // 104). State 43 is sent once, on the first check that finds no network.
        boolean flag = false;
        long curTime = 0;
        boolean isFirstTime = true;
        curTime = System.nanoTime();
        label0:
        do {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                flag = true;
                return flag;
            }
            if (isPaused())
                return flag;
            if (isFirstTime) {
                String waitingText = getString(R.string.waiting_for_network);
                broadcastState(43, waitingText, true, !isAdvancedUnlock);
                isFirstTime = false;
            }
            // 10,000,000,000 ns is 10 s, which allows about 100 polls at 100 ms each. nanoTime is
            // used so changes to the wall clock cannot stretch or cut the wait.
            if (System.nanoTime() - curTime > 10000000000L)
                break;
            else
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Logger.error("WifiMasterConnectionService", e.getMessage());
                    // An interrupt is logged and polling resumes; the 10 second deadline still
                    // applies because curTime is not reset.
                    continue label0;
                }
        } while (true);
        Logger.error("WifiMasterConnectionService", "mobile data is not opened.");
        broadcastState(104, "no available network", true, false);
        return flag;
    }

    private boolean checkWifiSupport() {
        // Setting the list to null first means every step that calls this starts with no rows
        // until loadRowInfos runs.
        rowInfos = null;
        // Returns true only when the connection-type check passes and the Wi-Fi state is 3. If the
        // first check passes but the state differs, it returns false with no broadcast, and
        // callers just set connectState to 0.
        if (ConnectProcessor.isNetworkTypeConnected(this, 1)) {
            if (3 == wifiController.getWifiState())
                return true;
        } else {
            broadcastState(101, "this device does not support WiFi.", true, false);
            Logger.error("WifiMasterConnectionService", "this device does not support WiFi.");
        }
        return false;
    }

    private boolean isPaused() {
        // The pause flag is a message 8 still in the queue. Because steps run on the same looper,
        // a queued 8 stays visible to every check in the running step until that step returns and
        // 8 is handled.
        if (workHandler.hasMessages(8)) {
            Logger.info("WifiMasterConnectionService", "pause is working");
            return true;
        } else {
            return false;
        }
    }

    private void updateConnectedRow() {
        // Rows matching both the current SSID (quotes stripped) and BSSID become 4. Every other
        // row at 3 or 4 drops back to 2. With no connection info, the list is only re-sorted.
        WifiInfo wifiInfo = wifiController.refreshConnectionInfo();
        if (rowInfos != null && !rowInfos.isEmpty()) {
            if (wifiInfo != null) {
                for (Iterator rowIterator = rowInfos.iterator(); rowIterator.hasNext(); ) {
                    WifiRowInfo rowInfo = (WifiRowInfo) rowIterator.next();
                    if (rowInfo.ssid.equals(ConnectProcessor.stripQuotes(wifiInfo.getSSID())) && rowInfo.bssid.equals(wifiInfo.getBSSID())) {
                        rowInfo.status = 4;
                        continue;
                    }
                    if (rowInfo.status == 3 || rowInfo.status == 4)
                        rowInfo.status = 2;
                }

            }
            Collections.sort(rowInfos);
        }
    }

    /**
     * Replaces any queued pause with a single new message 8 at the end of the queue. Other queued
     * messages stay queued, so they still run after the pause is handled.
     */
    public final void pauseConnection() {
        if (workHandler.hasMessages(8))
            workHandler.removeMessages(8);
        Message message = workHandler.obtainMessage(8);
        workHandler.sendMessage(message);
    }

    public final void sendCommand(int cmd) {
        // Same as startConnecting without a pause first.
        startConnecting(cmd, false);
    }

    /**
     * With needPause, the 8 is queued ahead of cmd, so the running step stops and 8 is handled
     * before cmd starts; isPaused is false again by then. Removing an already queued cmd first
     * keeps at most one copy of it in the queue.
     */
    public final void startConnecting(int cmd, boolean needPause) {
        if (needPause)
            pauseConnection();
        if (workHandler.hasMessages(cmd))
            workHandler.removeMessages(cmd);
        workHandler.sendEmptyMessage(cmd);
    }

    /**
     * Same dedupe by what as startConnecting, for a message the caller built with its own payload;
     * null is ignored.
     */
    public final void sendMessageOnce(Message msg) {
        if (msg != null) {
            if (workHandler.hasMessages(msg.what))
                workHandler.removeMessages(msg.what);
            workHandler.sendMessage(msg);
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Runs on the worker thread for every message, one at a time. The main chain is 2 then 3 then
     * 4, then 5 and 6 if the local attempts fail, and ends with 10 or 11. Cases 13, 14, 15, 17 and
     * 19 are other entry points that join or replace parts of that chain.
     */
    public final void handleMessage(Message msg) {
        handlingMessage = true;
        switch (msg.what) {
            case 2:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_PREPARE_CONNECT");
                // The start time recorded here is what case 10 uses to bucket the connect time.
                connectStartTime = System.nanoTime();
                connectState = 2;
                if (checkWifiSupport())
                    workHandler.sendMessage(cloneMessage(msg, 3));
                else
                    connectState = 0;
                break;
            case 3:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_INIT_CONNECT");
                connectState = 2;
                // Loading is followed by the local step only when no pause is queued; a paused run
                // stops after the load.
                loadRowInfos(false);
                if (!isPaused())
                    workHandler.sendMessage(cloneMessage(msg, 4));
                break;
            case 4:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_START_CONNECT_WITH_LOCAL");
                connectState = 2;
                broadcastState(86, "", true, false);
                if (connectWithLocal(false))
                    workHandler.sendEmptyMessage(5);
                break;
            case 5:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_CHECK_MOBILE_DATA");
                connectState = 2;
                // Mobile data already connected or connecting leads to the server step. If the
                // mobile data state is 0, a hint asking the user to enable it is shown and the
                // chain stops there with connectState left at 2. Other cases fail with 11.
                if (ConnectProcessor.isNetworkTypeConnected(this, 0)) {
                    if (ConnectProcessor.isMobileAvailable(this))
                        if (ConnectProcessor.isMobileConnectedOrConnecting(this)) {
                            broadcastState(41, "mobile data is enable.", true, false);
                            workHandler.sendEmptyMessage(6);
                        } else if (ConnectProcessor.getMobileDataState(this, "WifiMasterConnectionService") == 0) {
                            String mobileDataHint = getString(R.string.hint_enable_mobile_data);
                            broadcastState(42, mobileDataHint, true, true);
                        } else
                            workHandler.sendEmptyMessage(11);
                    else
                        workHandler.sendEmptyMessage(11);
                } else {
                    // Without mobile data support, the run ends with 103 and no failure message 11
                    // is sent.
                    broadcastState(103, "the device does not support mobile data.", true, false);
                    connectState = 1;
                }
                break;
            case 6:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_START_CONNECT_WITH_SERVER");
                connectState = 2;
                // A true result means the server step failed; success and pause are reported from
                // inside connectWithServer.
                if (connectWithServer(rowInfos, false))
                    workHandler.sendEmptyMessage(11);
                break;
            case 7:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_ADVANCE_UNLOCK");
                break;
            case 8:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_PAUSE_CONNECT");
                // Handling the pause clears the timer and marks the service idle; any queued work
                // behind it still runs.
                connectStartTime = 0L;
                connectState = 1;
                break;
            case 9:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_FAILED_NO_WIFIS");
                // Reached from connectWithLocal when there are no rows: shows 102, then also
                // finishes with the generic failure 11.
                connectState = 1;
                String failed = getString(R.string.no_wifi_found);
                broadcastState(102, failed, true, true);
                workHandler.sendEmptyMessage(11);
                break;
            case 10:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_CONNECT_SUCCESS");
                connectState = 1;
                // Marks the connected row, logs a success event, then buckets the elapsed whole
                // seconds. Example: a start at case 2 and a success 75 s later give costTime 75,
                // which falls in (60,120]. Integer division turns anything under one second into
                // 0, which is logged and not bucketed.
                updateConnectedRow();
                com.google.analytics.tracking.android.o gaTracker = com.google.analytics.tracking.android.o.a(this);
                gaTracker.a(com.google.analytics.tracking.android.Q.a("home", "connect", "successfully").a());
                long costTime = (System.nanoTime() - connectStartTime) / 1000000000L;
                connectStartTime = 0L;
                if (costTime <= 0) {
                    Logger.error("WifiMasterConnectionService", "Tracker: successful connection cost time is error, it less than 0");
                } else {
                    // Report the connection time in seconds, bucketed
                    String label = null;
                    // Each bucket is open below and closed above, so exactly 60 s falls in (0,60].
                    if (costTime > 300L)
                        label = "(300,max)";
                    else if (costTime > 240L)
                        label = "(240,300]";
                    else if (costTime > 180L)
                        label = "(180,240]";
                    else if (costTime > 120L)
                        label = "(120,180]";
                    else if (costTime > 60L)
                        label = "(60,120]";
                    else if (costTime > 0L)
                        label = "(0,60]";
                    if (label != null) {
                        gaTracker.a(com.google.analytics.tracking.android.Q.a("home_time_cost", "connect_to_connected", label).a());
                    }
                }
                break;
            case 11:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_CONNECT_FAILED");
                connectStartTime = 0L;
                // Failure re-sorts the rows that the attempts changed, sends 82 without showing it
                // and logs a failure event.
                if (rowInfos != null && !rowInfos.isEmpty())
                    Collections.sort(rowInfos);
                connectState = 1;
                broadcastState(82, getString(R.string.connect_failed), true, false);
                com.google.analytics.tracking.android.o gaTracker1 = com.google.analytics.tracking.android.o.a(this);
                gaTracker1.a(com.google.analytics.tracking.android.Q.a("home", "connect", "failed").a());
                break;
            case 12:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_STOP_SERVICE");
                connectState = 1;
                // stopSelf ends the service; onDestroy then quits the worker looper.
                stopSelf();
                break;
            case 13:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_SCAN_ONLY");
                // Scan-only loads rows in advanced mode, so 24 is sent with display false, and no
                // connect step follows.
                connectState = 2;
                if (checkWifiSupport()) {
                    loadRowInfos(true);
                    connectState = 1;
                } else {
                    connectState = 0;
                }
                break;
            case 14: {
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_CHANGE_WIFI");
                // Each change request increments a stored counter. While the returned count is
                // below 3, the request goes through the local step (4); from then on it skips
                // straight to the mobile data check (5).
                connectStartTime = System.nanoTime();
                connectState = 2;
                int changeCount = ConnectProcessor.incrementCounter(this, "change_wifi_count");
                if (checkWifiSupport()) {
                    loadRowInfos(false);
                    if (!isPaused()) {
                        if (changeCount < 3)
                            workHandler.sendEmptyMessage(4);
                        else
                            workHandler.sendEmptyMessage(5);
                    }
                } else {
                    connectState = 0;
                }
                break;
            }
            case 15:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_UNLOCK_ONLY");
                // Unlocks a single row passed in the bundle under wifirowinfo. The server step
                // runs in advanced mode and its return value is not used; what counts is the row's
                // status afterwards.
                Bundle data = msg.getData();
                if (data != null) {
                    connectState = 2;
                    ArrayList listWithOneWifi = new ArrayList(1);
                    WifiRowInfo rowInfo1 = (WifiRowInfo) data.getParcelable("wifirowinfo");
                    listWithOneWifi.add(rowInfo1);
                    connectWithServer(listWithOneWifi, true);
                    // A status of 0 or below means no usable shared password was applied or the
                    // attempt failed. In that case 78 is sent and AdvancedUnlockDone runs on the
                    // main thread.
                    if (rowInfo1.status <= 0) {
                        broadcastState(78, "advanced unlock completed", true, false);
                        Runnable task = new AdvancedUnlockDone();
                        mainHandler.post(task);
                    }
                    connectState = 1;
                }
                break;
            case 16:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_ADVANCE_UNLOCK_ONLY");
                break;
            case 17:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_PING_NETWORK");
                final WifiInfo wifiInfo = wifiController.refreshConnectionInfo();
                String ssid = ConnectProcessor.stripQuotes(wifiInfo.getSSID());
                String bssid = wifiInfo.getBSSID();
                String boldSsid = ConnectProcessor.boldHtml(ssid);
                // The ping runs only while a network is joined.
                if (boldSsid != null && wifiInfo.getNetworkId() != -1) {
                    // The ping is made against the current BSSID and its result is tracked with
                    // the SSID. Results 1 and 2 both show the connected-to message, as 83 and 85,
                    // result 0 shows 84, and none is shown while a pause is queued.
                    int status = Pinger.ping(getApplicationContext(), bssid);
                    final int pingState = status;
                    String ssidCp = ssid;
                    ResultTracker.trackPingResult(pingState, ssidCp);
                    Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_PING_NETWORK pingState: " + ConnectProcessor.statusToString(pingState) + ", ssid : " + ssid);
                    if (pingState == 1) {
                        Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_PING_NETWORK disconnectWifi: " + wifiInfo.getNetworkId());
                        if (!isPaused())
                            broadcastState(83, getString(R.string.connected_to_ssid, boldSsid), true, true);
                    } else if (pingState == 0) {
                        if (!isPaused())
                            broadcastState(84, boldSsid, true, true);
                    } else if (pingState == 2 && !isPaused()) {
                        String pingHint = getString(R.string.connected_to_ssid, boldSsid);
                        broadcastState(85, pingHint, true, true);
                    }
                    // The stop request from onStartCommand is honored only inside this branch, so
                    // when no network is joined, message 12 is not sent.
                    Bundle data1 = msg.getData();
                    if (data1 != null && data1.getBoolean("stop"))
                        workHandler.sendEmptyMessage(12);
                }
                break;
            case 18:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_CONNECT_AUTO_FAILED");
                // Failure for the auto-connect run of case 19: same cleanup as case 11, but it
                // reports 87.
                connectStartTime = 0L;
                if (rowInfos != null && !rowInfos.isEmpty())
                    Collections.sort(rowInfos);
                connectState = 1;
                broadcastState(87, getString(R.string.connect_failed), true, false);
                com.google.analytics.tracking.android.o gaTracker2 = com.google.analytics.tracking.android.o.a(this);
                gaTracker2.a(com.google.analytics.tracking.android.Q.a("home", "connect", "failed").a());
                break;
            case 19:
                Logger.info("WifiMasterConnectionService", "HANDLE_WHAT_START_CONNECT_AUTO");
                // Auto connect reloads rows and runs only the local step in advanced mode, which
                // skips authorized and limited rows. There is no server step, and failure goes to
                // 18.
                connectState = 2;
                broadcastState(86, "", true, false);
                loadRowInfos(false);
                boolean ret = connectWithLocal(true);
                Logger.debug("WifiMasterConnectionService", "auto connect ends, success ? " + !ret);
                if (ret)
                    workHandler.sendEmptyMessage(18);
                break;
            default:
                break;
        }
        // Cleared after every message, including unknown codes that hit default.
        handlingMessage = false;
    }

    protected final void resetConnection() {
        connectState = 2;
    }

    public final int getConnectState() {
        return connectState;
    }

    public final long getConnectStartTime() {
        return connectStartTime;
    }

    /**
     * Returns a new ArrayList holding the same WifiRowInfo objects, so callers can reorder their
     * copy but share the rows themselves.
     */
    public final ArrayList getRowInfos() {
        if (rowInfos == null) {
            Logger.error("WifiMasterConnectionService", "mRowInfo is null!");
            return null;
        } else {
            return new ArrayList(rowInfos);
        }
    }

    public final void startTracking() {
        statsTracker.enableAutoConnect();
    }

    public final void stopTracking() {
        statsTracker.disableAutoConnect();
    }

    // True while a message is being handled or any work message is queued.
    public final boolean hasPendingWork() {
        // Checks each what from 2 to 19, which covers every code handleMessage acts on, including
        // pause and ping.
        if (!handlingMessage) {
            for (int command = 2; command <= 19; command++) {
                if (workHandler.hasMessages(command))
                    return true;
            }
            return false;
        }
        return true;
    }

    public final void scheduleLocationPing() {
        // Queues a ping 2 seconds out. It is not deduped, so repeated calls queue one ping each.
        workHandler.sendEmptyMessageDelayed(17, 2000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("WifiMasterConnectionService", "service is binded");
        // Every client gets the same binder instance, created in the constructor.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final String s = "WifiMasterService";
        final int scheduling = 10;
        // A dedicated thread named WifiMasterService, started with priority value 10, runs every
        // step. Its looper must exist before workHandler is built on it.
        HandlerThread serviceThread = new HandlerThread(s, scheduling);
        serviceThread.start();
        workerLooper = serviceThread.getLooper();
        workHandler = new WorkHandler(this, workerLooper);
        wifiController = new WifiHelper(this);
        dataStore = new HttpJsonClient();
        // The tracker shares the same WifiHelper that the connect steps use.
        statsTracker = new ServerClient(this, wifiController);
        wifiReceiver = new ConnectionServiceReceiver(this, (byte) 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("com.free.wifi.password.hotspots.location_changed");
        // Listens for scan results, network state changes and this app's location_changed action
        // while the service lives; onDestroy unregisters it.
        registerReceiver(wifiReceiver, filter);
        // handled false records state 0 without sending a broadcast.
        broadcastState(0, "service is created, but not working yet.", false, false);
    }

    @Override
    public void onDestroy() {
        Logger.debug("WifiMasterConnectionService", "service destroyed");
        super.onDestroy();
        // Quitting the looper drops queued messages; a step already running still finishes on the
        // worker thread.
        workerLooper.quit();
        dataStore.shutdown2();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the ping-only action does anything. Message 8 goes first, so any running step sees
        // the pause and 8 is handled before 17. The optional stop flag makes case 17 stop the
        // service after pinging.
        if (intent != null && "com.free.wifi.password.hotspots.do_ping_only".equals(intent.getAction())) {
            pingOnlyMode = true;
            workHandler.sendEmptyMessage(8);
            Message message = workHandler.obtainMessage(17);
            if (intent.getBooleanExtra("stop_when_done", false)) {
                Bundle data = new Bundle();
                data.putBoolean("stop", true);
                message.setData(data);
            }
            workHandler.sendMessage(message);
        }
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service with a null
        // intent after killing it.
        return 2;
    }
}
