package com.free.wifi.password.hotspots.network;

import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.provider.WifiStatesUri;
import com.free.wifi.password.hotspots.state.WifiStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the rows of the wifi_states table, which WifiStateService rewrites after every scan.
 */
public final class WifiRowLoader {

    public static ArrayList<WifiRowInfo> getAllWifiRows(Context context) {
        return queryWifiRows(context, null, null);
    }

    public static List<WifiRowInfo> getConnectedWifiRows(Context context) {
        return queryWifiRows(context, "network_state = ?", new String[]{String.valueOf(NetworkInfo.State.CONNECTED.ordinal())});
    }

    /**
     * Rows come back sorted: connected first, then connectable ones, each by signal level.
     */
    public static ArrayList<WifiRowInfo> queryWifiRows(Context context, String selection, String[] selectionArgs) {
        ArrayList<WifiRowInfo> rows = new ArrayList<WifiRowInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(WifiStatesUri.wifiStatesUri, null, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rows.add(readRow(cursor));
                }
            }
        } finally {
            ConnectProcessor.closeQuietly(cursor);
        }
        Collections.sort(rows);
        return rows;
    }

    private static WifiRowInfo readRow(Cursor cursor) {
        WifiRowInfo row = new WifiRowInfo(cursor.getString(cursor.getColumnIndex("ssid")),
                cursor.getString(cursor.getColumnIndex("bssid")),
                cursor.getString(cursor.getColumnIndex("password")),
                cursor.getString(cursor.getColumnIndex("altpasswords")));
        row.networkId = cursor.getInt(cursor.getColumnIndex("network_id"));
        row.security = cursor.getInt(cursor.getColumnIndex("security"));
        row.level = cursor.getInt(cursor.getColumnIndex("level"));
        row.type = cursor.getInt(cursor.getColumnIndex("configuration"));
        row.priority = cursor.getInt(cursor.getColumnIndex("priority"));
        row.speed = cursor.getString(cursor.getColumnIndex("speed"));
        // The status column holds the system configuration's status; the row's status is the
        // app's own: connected, connectable or not.
        if (cursor.getInt(cursor.getColumnIndex("network_state")) == NetworkInfo.State.CONNECTED.ordinal()) {
            row.status = 4;
        } else if (row.type == 1 || row.type == 2 || row.type == 3 || !TextUtils.isEmpty(row.password)) {
            row.status = 2;
        } else {
            row.status = 0;
        }
        // ping_state (Pinger codes: 1 limited, 2 unauthorized) is only set on the connected row;
        // the other rows take what WifiStateHelper remembers for their bssid.
        int pingState = cursor.getInt(cursor.getColumnIndex("ping_state"));
        if (pingState == 2 || WifiStateHelper.getInstance().isWifiUnAuthorized(row.bssid, row.ssid)) {
            row.authState = 1;
        } else if (pingState == 1 || WifiStateHelper.getInstance().isWifiLimited(row.bssid, row.ssid)) {
            row.authState = 2;
        }
        return row;
    }
}
