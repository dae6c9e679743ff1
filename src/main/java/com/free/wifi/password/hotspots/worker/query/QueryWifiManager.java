/*
 * Singleton that holds the query state and posts QueryTask runs to the shared background looper.
 * Its constructor loads the last query time from preferences and creates the HTTP client the task
 * uses. Tasks run one at a time on that looper, so they update lastQueryTime in order, while
 * getLastQueryTime may read it from any thread.
 */
package com.free.wifi.password.hotspots.worker.query;

import android.os.Handler;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.worker.QueryHandlerThread;
import com.mobile.context.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

public final class QueryWifiManager {

    /**
     * Log tag also used by QueryTask.
     */
    static String TAG = "QueryWifiManager";

    private static final QueryWifiManager INSTANCE = new QueryWifiManager();

    private final Handler handler;
    /**
     * Package-private so that QueryTask can check it and set it after a successful query.
     */
    long lastQueryTime;
    final HttpJsonClient queryHelper;

    private QueryWifiManager() {
        this.handler = new Handler(QueryHandlerThread.getInstance().getLooper());
        this.lastQueryTime = ConnectProcessor.getLongPref(AppContext.getContext(), "pref_query_wifi", "key_last_query_time");
        this.queryHelper = new HttpJsonClient();
    }

    // Counts the returned spots that carry a password and were stored successfully.
    static int countValidSpots(ArrayList spots) {
        int validCount = 0;
        if (spots != null) {
            Iterator it = spots.iterator();
            while (it.hasNext()) {
                WifiRowInfo wifiRowInfo = (WifiRowInfo) it.next();
                // The short-circuit means a save is only tried for non-empty passwords; for
                // example, three spots with one empty password and one failed save give a count of
                // 1.
                if (!TextUtils.isEmpty(wifiRowInfo.password) && WifiHelper.saveWifiPassword(wifiRowInfo)) {
                    validCount++;
                }
            }
        }
        return validCount;
    }

    public static QueryWifiManager getInstance() {
        return INSTANCE;
    }

    public final void queryWifi(boolean ignoreLimit) {
        // Each call queues a new task, and queued tasks run in the order they were posted.
        this.handler.post(new QueryTask(this, ignoreLimit));
    }

    public final void requestQuery() {
        // Unlike queryWifi(true), this keeps the network and time checks.
        queryWifi(false);
    }

    public final long getLastQueryTime() {
        return this.lastQueryTime;
    }
}
