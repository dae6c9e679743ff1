/*
 * Owns the SQLite file for per-network share state, one row per BSSID, and writes rows that
 * buildValues assembles. insertState and updateState each return whether a row changed, and both
 * stamp the row with the current elapsed realtime. The single instance is built from the
 * application context when the class loads. Version 1 creates the table, and upgrades do nothing.
 */
package com.free.wifi.password.hotspots.lottery.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mobile.context.AppContext;

public final class ShareWifiStateDbHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "share_wifi_state.db";
	private static final String TABLE_NAME = "table_share_wifi_state";

	private static final int DB_VERSION = 1;

	private static final ShareWifiStateDbHelper instance = new ShareWifiStateDbHelper(AppContext.getContext());

	private ShareWifiStateDbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	public static ShareWifiStateDbHelper getInstance()
	{
		return instance;
	}

	private static ContentValues buildValues(String bssid, String ssid, int state, String traceId)
	{
		// A null or empty BSSID cannot key a row, so both writes return false without touching the
		// database.
		if (TextUtils.isEmpty(bssid))
		{
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("bssid", bssid);
		values.put("ssid", ssid);
		values.put("state", state);
		// Milliseconds since boot, so values written before a reboot are not comparable with later
		// ones.
		values.put("elapsed_time", SystemClock.elapsedRealtime());
		// With no trace id, an insert leaves the column null and an update leaves the stored value
		// unchanged.
		if (traceId != null)
		{
			values.put("trace_id", traceId);
		}
		return values;
	}

	public boolean insertState(String bssid, String ssid, int state, String traceId)
	{
		ContentValues values = buildValues(bssid, ssid, state, traceId);
		if (values != null)
		{
			// -1 means the insert failed, for example when the BSSID already has a row.
			long id = getWritableDatabase().insert(TABLE_NAME, null, values);
			return id != -1;
		}
		return false;
	}

	public boolean updateState(String bssid, String ssid, int state, String traceId)
	{
		ContentValues cv = buildValues(bssid, ssid, state, traceId);
		if (cv != null)
		{
			// Matches on the primary key, so at most one row changes, and 0 means the BSSID has no
			// row.
			int count = getWritableDatabase().update(TABLE_NAME, cv, "bssid=?", new String[] { bssid });
			return count > 0;
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		// ssid and data-free columns are NOT NULL, so an insert with a null ssid fails and returns
		// false.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + "bssid TEXT PRIMARY KEY NOT NULL, " + "ssid NOT NULL, " + "state INTEGER NOT NULL, " + "elapsed_time DOUBLE NOT NULL, " + "trace_id TEXT " + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
