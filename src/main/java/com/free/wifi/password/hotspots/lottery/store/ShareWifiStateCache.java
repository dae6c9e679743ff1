/*
 * Caches each network's share state and trace id in memory, keyed by BSSID and backed by the table
 * of ShareWifiStateDbHelper. The single instance reads all rows on first use. recordState writes
 * through to the database and then updates the map, while getState and getTraceId answer from the
 * map alone. Once a non-empty trace id is stored, a different incoming one is refused and logged,
 * and the stored value stays.
 */
package com.free.wifi.password.hotspots.lottery.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.network.Logger;

import java.util.HashMap;
import java.util.Map;

public final class ShareWifiStateCache
{

	private static final ShareWifiStateCache instance = new ShareWifiStateCache();
	/**
	 * BSSID strings mapped to ShareWifiStateEntry, matching the table's primary key.
	 */
	private final Map                        states   = new HashMap();

	private ShareWifiStateCache()
	{
		loadStates();
	}

	public static ShareWifiStateCache getInstance()
	{
		return instance;
	}

	private void loadStates()
	{
		SQLiteDatabase db = ShareWifiStateDbHelper.getInstance().getReadableDatabase();
		Cursor cursor = null;
		try
		{

			cursor = db.query("table_share_wifi_state", null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				String bssid, ssid, traceId;
				int state;
				double elapsedTime;
				cursor.moveToPosition(-1);
				while (cursor.moveToNext())
				{
					bssid = cursor.getString(cursor.getColumnIndex("bssid"));
					ssid = cursor.getString(cursor.getColumnIndex("ssid"));
					state = cursor.getInt(cursor.getColumnIndex("state"));
					elapsedTime = cursor.getLong(cursor.getColumnIndex("elapsed_time"));
					traceId = cursor.getString(cursor.getColumnIndex("trace_id"));
					ShareWifiStateEntry entry = new ShareWifiStateEntry();
					entry.state = state;
					entry.traceId = traceId;
					// Only state and trace id are kept in memory; the ssid read above is not
					// stored in the entry.
					states.put(bssid, entry);
				}

			}
		}
		catch (Exception e)
		{
			// A failed read is only printed, and the debug line in finally still reports how many
			// entries were loaded.
			e.printStackTrace();
		}
		finally
		{
			Logger.debug("ShareWifiStateHelper", "syncData done, state map count is " + states.size());
			if (cursor != null)
				cursor.close();
		}
	}

	public String getTraceId(String bssid)
	{
		ShareWifiStateEntry entry = (ShareWifiStateEntry) states.get(bssid);
		// A BSSID with no record gives null.
		return entry == null ? null : entry.traceId;
	}

	public void recordState(String bssid, String ssid, int state, String traceId)
	{

		ShareWifiStateEntry entry = (ShareWifiStateEntry) states.get(bssid);

		if (entry == null)
		{

			// The insert result is not checked, and the new entry goes into the map either way.
			ShareWifiStateDbHelper.getInstance().insertState(bssid, ssid, state, traceId);
			entry = new ShareWifiStateEntry();
			entry.traceId = traceId;
			Logger.debug("ShareWifiStateHelper", String.format("recordWifiState insert wifi, ssid %s, bssid %s, state: %d, traceId: %s", ssid, bssid, state, traceId));
		}
		else
		{
			// Example: with stored "a", an incoming "a" passes, and so does any value when the
			// stored id is empty. With stored "a" and incoming "b", an error is logged and null is
			// sent, so the row keeps "a".
			if (!(TextUtils.isEmpty(entry.traceId) || entry.traceId.equals(traceId)))
			{
				Logger.error("ShareWifiStateHelper", String.format("recordWifiState trace_id of wifi %s should not be updated from %s to %s", ssid, entry.traceId, traceId));
				// Null makes buildValues leave out the trace_id column, so the update does not
				// touch it.
				traceId = null;
			}
			Logger.debug("ShareWifiStateHelper", String.format("recordWifiState update wifi, ssid %s, bssid %s, state: %d, traceId: %s", ssid, bssid, state, traceId));
			ShareWifiStateDbHelper.getInstance().updateState(bssid, ssid, state, traceId);
			// As in the column, a null trace id keeps the stored one.
			if (traceId != null)
				entry.traceId = traceId;
		}
		entry.state = state;
		SystemClock.elapsedRealtime();
		states.put(bssid, entry);
	}

	public int getState(String bssid)
	{
		ShareWifiStateEntry entry = (ShareWifiStateEntry) states.get(bssid);
		// -1 marks a BSSID that has never been recorded.
		return entry == null ? -1 : entry.state;
	}
}
