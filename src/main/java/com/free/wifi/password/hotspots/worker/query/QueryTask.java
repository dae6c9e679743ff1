/*
 * Runs one shared-password query on the query looper. Unless the limit is ignored, it first
 * requires the network checks to pass and enough time since the last success. It then sends saved
 * secured networks that have no password to the server, parses the passwords that come back and
 * stores them. The manager's lastQueryTime is the shared state; it only moves forward when doQuery
 * returns true, so a failed run does not delay the next attempt.
 */
package com.free.wifi.password.hotspots.worker.query;

import android.content.Context;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.response.JsonResponse;
import com.free.wifi.password.hotspots.tracking.SharedPwdTracker;
import com.mobile.context.AppContext;
import com.mobile.support.NetworkChecker;

import java.util.ArrayList;
import java.util.Iterator;

final class QueryTask implements Runnable {

    private QueryWifiManager manager;
    private boolean ignoreLimit;

    QueryTask(QueryWifiManager queryWifiManager, boolean ignoreLimit) {
        this.manager = queryWifiManager;
        this.ignoreLimit = ignoreLimit;
    }

    // Allows a query only when both network checks pass and the last one is more than an hour old.
    private static boolean isQueryDue(QueryWifiManager queryWifiManager) {
        Context appContext = AppContext.getContext();
        // Math.abs also lets a backward clock jump trigger a query: last 5,000,000 and now
        // 1,000,000 give 4,000,000, which is over 3,600,000.
        return NetworkChecker.isAvailable(appContext) && NetworkChecker.isConnected(appContext) && Math.abs(System.currentTimeMillis() - queryWifiManager.lastQueryTime) > 3600000;
    }

    private static boolean doQuery(QueryWifiManager queryWifiManager) {

        // Loads only rows whose security column is not 0.
        ArrayList queryWifiRows = WifiRowLoader.queryWifiRows(AppContext.getContext(), "security != ?", new String[]{String.valueOf(0)});
        ArrayList arrayList = new ArrayList();
        Iterator it = queryWifiRows.iterator();
        while (it.hasNext()) {
            WifiRowInfo wifiRowInfo = (WifiRowInfo) it.next();
            // Only networks with no known password are sent to the server.
            if (TextUtils.isEmpty(wifiRowInfo.password)) {
                arrayList.add(wifiRowInfo);
            }
        }

        // With nothing to ask for, it returns false, so the last query time stays as it was.
        if (arrayList.isEmpty()) {
            Logger.warn(QueryWifiManager.TAG, "request wifi is empty");
            return false;
        }
        // The measured cost covers only the upload call, not the parsing or saving.
        long currentTimeMillis = System.currentTimeMillis();
        String uploadSpots = ConnectProcessor.uploadSpots(queryWifiManager.queryHelper, arrayList, null);
        SharedPwdTracker.trackQueryWifiCost(arrayList.size(), System.currentTimeMillis() - currentTimeMillis);
        ArrayList parseSharedPasswords = uploadSpots(queryWifiManager, arrayList.size(), uploadSpots);
        // countValidSpots also saves each returned password, so storing the results happens here
        // and not in uploadSpots.
        int countValidSpots = QueryWifiManager.countValidSpots(parseSharedPasswords);
        Logger.verbose(QueryWifiManager.TAG, String.format("record password of %d wifi spots", Integer.valueOf(countValidSpots)));
        // Success means the server gave a parsable status-0 reply, even if it held no spots or
        // none of them could be saved.
        if (parseSharedPasswords != null) {
            return true;
        }
        return false;
    }

    /**
     * Turns the raw reply into a list of WifiRowInfo. It returns null for an empty reply, one that
     * will not parse, or a non-zero status.
     */
    private static ArrayList uploadSpots(QueryWifiManager queryWifiManager, int requestSize, String response) {
        if (TextUtils.isEmpty(response)) {
            Logger.info(QueryWifiManager.TAG, "get shared WiFi failed, response is null.");
            return null;
        }
        JsonResponse parseDataResponse = ConnectProcessor.parseDataResponse(response);
        if (parseDataResponse == null) {
            Logger.error(QueryWifiManager.TAG, "get shared WiFi failed, response is unavailable.");
            return null;
        } else if (parseDataResponse.status == 0) {
            // The list is built from the "spots" array inside the response's data object.
            ArrayList parseSharedPasswords = ConnectProcessor.parseSharedPasswords(parseDataResponse.data.optJSONArray("spots"));
            Logger.debug(QueryWifiManager.TAG, String.format("get shared WiFi, request: %d, response %d", Integer.valueOf(requestSize), Integer.valueOf(parseSharedPasswords.size())));
            return parseSharedPasswords;
        } else {
            return null;
        }
    }

    @Override
    public final void run() {
        // ignoreLimit skips both the network checks and the time check.
        if (this.ignoreLimit || isQueryDue(this.manager)) {
            Logger.verbose(QueryWifiManager.TAG, "begin query wifi");
            if (doQuery(this.manager)) {
                this.manager.lastQueryTime = System.currentTimeMillis();
                // The time is also saved to preferences, and the QueryWifiManager constructor
                // reads it back, so the limit still applies after the process restarts.
                ConnectProcessor.putLongPref(AppContext.getContext(), "pref_query_wifi", "key_last_query_time", this.manager.lastQueryTime);
                Logger.verbose(QueryWifiManager.TAG, "query wifi success");
                return;
            }
            Logger.verbose(QueryWifiManager.TAG, "query wifi fail");
            return;
        }
        Logger.warn(QueryWifiManager.TAG, "should not query wifi");
    }
}
