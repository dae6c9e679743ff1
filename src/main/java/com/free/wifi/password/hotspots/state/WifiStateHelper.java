/*
 * Keeps per-BSSID network states in a map mirrored from WifiStateDbHelper. The map is loaded once
 * when the singleton is built, and every mark or forget writes through to the database. A network
 * counts as limited only within ten minutes of uptime after it was marked, while an unauthorized
 * mark holds until it is replaced or forgotten. Both queries also require the SSID to match the
 * stored one, so a BSSID seen under another name reads as neither.
 */
package com.free.wifi.password.hotspots.state;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.free.wifi.password.hotspots.network.Logger;

import java.util.HashMap;
import java.util.Map;

public final class WifiStateHelper {

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final long LIMITED_STATE_DURATION = 10 * 60 * 1000;
    
    /**
     * Integers stored in the state column. A BSSID holds one state at a time, so marking one
     * replaces the other.
     */
    private static final int WIFI_STATE_UNAUTHORIZED = 1;
    private static final int WIFI_STATE_LIMITED = 2;

    private final Map<String, WifiStateEntry> states = new HashMap<String, WifiStateEntry>();

    private final static WifiStateHelper instance = new WifiStateHelper();

    public static WifiStateHelper getInstance() {
        return instance;
    }

    private WifiStateHelper() {
        loadStates();
    }

    private void recordState(String bssid, String ssid, int state) {
    	// Inserts for a BSSID not yet in the map and updates otherwise, which relies on the map
    	// matching the table as loadStates built it. The map is changed whatever the database call
    	// returns.
    	WifiStateEntry state_map = states.get(bssid);
        if (state_map == null) {
        	WifiStateDbHelper.getInstance().insertState(bssid, ssid, state);
        	state_map = new WifiStateEntry();
        }
        else {
        	WifiStateDbHelper.getInstance().updateState(bssid, ssid, state);
        }

        state_map.ssid = ssid;
        state_map.state = state;
        state_map.elapsedRealtime = SystemClock.elapsedRealtime();
        
        states.put(bssid, state_map);

        Logger.debug("WifiStateHelper", "[recordWifiState] bssid = " + bssid + ", ssid = " + ssid + ", state = " + state);
    }

    /**
     * Rows are read by column name. Any exception is printed and leaves the map with only the rows
     * read before it.
     */
    private void loadStates() {
    	SQLiteDatabase db = WifiStateDbHelper.getInstance().getReadableDatabase();
    	Cursor cursor = null;
        try {
        	cursor = db.query("table_wifi_state", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	String bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                	String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    long elapsedRealtime = cursor.getLong(cursor.getColumnIndex("elapsed_time"));
                    
                    WifiStateEntry entry = new WifiStateEntry();
                    entry.ssid = ssid;
                    entry.state = state;
                    entry.elapsedRealtime = elapsedRealtime;
                    
                    states.put(bssid, entry);
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
    }

    public void forget(String bssid) {
        // A BSSID absent from the map is not deleted from the table either.
        if (states.containsKey(bssid)) {
        	WifiStateDbHelper.getInstance().deleteByBssid(bssid);
        	states.remove(bssid);
        }
    }

    public boolean isWifiLimited(String bssid, String ssid) {
        boolean limited = false;

        WifiStateEntry state = states.get(bssid);
        if (state != null && state.ssid.equals(ssid)) {
            if (state.state == WIFI_STATE_LIMITED) {
                // Uptime resets at reboot, so a value saved before a reboot can make this
                // difference negative; such a mark has expired. Example: marked at 1000000 ms,
                // checked at 1500000 ms, 500000 is below 600000, so limited.
                long age = SystemClock.elapsedRealtime() - state.elapsedRealtime;
                if (age >= 0 && age < LIMITED_STATE_DURATION) {
                    limited = true;
                }
            }
        }

        Logger.debug("WifiStateHelper", "[isWifiLimited] bssid = " + bssid + ", ssid = " + ssid + ", limited = " + limited);
        return limited;
    }

    public boolean isWifiUnAuthorized(String bssid, String ssid) {
        boolean unAuthorized = false;

        WifiStateEntry state = states.get(bssid);
        if (state != null && state.ssid.equals(ssid)) {
            if (state.state == WIFI_STATE_UNAUTHORIZED) {
                unAuthorized = true;
            }
        }

        Logger.debug("WifiStateHelper", "[isWifiUnAuthorized] bssid = " + bssid + ", ssid = " + ssid + ", unauthorized = " + unAuthorized);
        return unAuthorized;
    }

    /**
     * Overwrites any earlier state for this BSSID and restarts the ten-minute window from the
     * current uptime.
     */
    public void markLimited(String bssid, String ssid) {
        recordState(bssid, ssid, WIFI_STATE_LIMITED);
    }

    /**
     * Unlike the limited state, this mark is never checked against its time stamp.
     */
    public void markUnAuthorized(String bssid, String ssid) {
        recordState(bssid, ssid, WIFI_STATE_UNAUTHORIZED);
    }
}
