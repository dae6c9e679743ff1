/*
 * Stores one row per BSSID in a SQLite table holding the SSID, an integer state and the device
 * uptime at the time of writing, through a single helper built on the application context. Insert,
 * update and delete each report whether a row was affected. Insert and update reject an empty
 * BSSID before touching the database.
 */
package com.free.wifi.password.hotspots.state;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mobile.context.AppContext;

public final class WifiStateDbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "wifi_state.db";
    private static final int DB_VERSION = 1;
    
    private static final String TABLE_WIFI_STATE = "table_wifi_state";
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_STATE = "state";
    private static final String KEY_ELAPSED_REALTIME = "elapsed_time";

    /**
     * Created when the class loads, using AppContext, so the application context must already be
     * set by then.
     */
    private final static WifiStateDbHelper instance = new WifiStateDbHelper(AppContext.getContext());

    public static WifiStateDbHelper getInstance() {
        return instance;
    }

    private WifiStateDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // BSSID is the primary key, so inserting a BSSID that already exists fails and insertState
        // returns false; updateState handles existing rows.
        db.execSQL("CREATE TABLE " + TABLE_WIFI_STATE + "(" +
                KEY_BSSID + " TEXT PRIMARY KEY NOT NULL, " +
                KEY_SSID + " NOT NULL, " +
                KEY_STATE + " INTEGER NOT NULL, " +
                KEY_ELAPSED_REALTIME + " DOUBLE NOT NULL " +
               ");");
    }

   
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null for a null or empty BSSID, and both callers treat that as a failed write.
     */
    private static ContentValues buildValues(String bssid, String ssid, int state) {
    	if (TextUtils.isEmpty(bssid)) {
    		return null;
    	}
    	
        ContentValues values = new ContentValues();
        values.put(KEY_BSSID, bssid);
        values.put(KEY_SSID, ssid);
        values.put(KEY_STATE, state);
        // Milliseconds since boot, not wall time, so stored values can only be compared within one
        // boot.
        values.put(KEY_ELAPSED_REALTIME, SystemClock.elapsedRealtime());
        return values;
    }
    
    public boolean insertState(String bssid, String ssid, int state) {
    	ContentValues values = buildValues(bssid, ssid, state);
        if (values == null) {
        	return false;
		}
    	
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert(TABLE_WIFI_STATE, null, values);
        return id != -1;
    }
    
    public boolean updateState(String bssid, String ssid, int state) {
    	ContentValues values = buildValues(bssid, ssid, state);
        if (values == null) {
        	return false;
		}
    	
        SQLiteDatabase db = getWritableDatabase();
        // Returns false when no row exists for the BSSID; this call never creates one.
        int rowCount = db.update(TABLE_WIFI_STATE, values, "bssid=?", new String[] { bssid });
        return rowCount > 0;
    }
    
    public boolean deleteByBssid(String bssid) {
    	SQLiteDatabase db = getWritableDatabase();
    	// True only when a row was removed.
    	int rowCount = db.delete(TABLE_WIFI_STATE, KEY_BSSID + "=?", new String[] { bssid });
        return rowCount > 0;
    }
}
