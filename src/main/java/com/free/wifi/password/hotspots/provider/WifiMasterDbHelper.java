package com.free.wifi.password.hotspots.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of WifiMasterProvider: table wifi holds the known passwords (every value encrypted by
 * its writers), table wifi_states the networks of the last scan with their connection state.
 */
public final class WifiMasterDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wifi_master.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_WIFI = "wifi";
    private static final String TABLE_WIFI_STATES = "wifi_states";

    private static WifiMasterDbHelper instance;

    /**
     * Takes the provider's context rather than AppContext: the provider is created before the
     * application's onCreate sets AppContext up.
     */
    public static synchronized WifiMasterDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiMasterDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private WifiMasterDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The provider always sorts the wifi table by count, so the column must exist even though
        // no writer sets it.
        db.execSQL("CREATE TABLE " + TABLE_WIFI + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ssid TEXT, " +
                "bssid TEXT, " +
                "psd TEXT, " +
                "altpasswords TEXT, " +
                "count INTEGER DEFAULT 0" +
                ");");
        // network_state holds NetworkInfo.State.ordinal(); password and altpasswords are plain
        // here.
        db.execSQL("CREATE TABLE " + TABLE_WIFI_STATES + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ssid TEXT, " +
                "bssid TEXT, " +
                "network_id INTEGER, " +
                "security INTEGER, " +
                "level INTEGER, " +
                "configuration INTEGER, " +
                "password TEXT, " +
                "status INTEGER, " +
                "priority INTEGER, " +
                "speed TEXT, " +
                "network_state INTEGER, " +
                "ping_state INTEGER, " +
                "altpasswords TEXT" +
                ");");
    }

    /**
     * Drops both tables and creates them anew: the scan list is rebuilt on the next scan, while
     * the known passwords are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI_STATES);
        onCreate(db);
    }
}
