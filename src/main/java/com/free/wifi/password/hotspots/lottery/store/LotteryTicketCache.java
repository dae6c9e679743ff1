/*
 * Keeps lottery tickets in an in-memory map keyed by ticket id, mirrored in the table owned by
 * LotteryTicketDbHelper. The single instance reads every stored row when the class is first used.
 * recordLottery writes through to the database, inserting for an id not yet in the map and
 * updating otherwise, then refreshes the map. getTickets hands out a snapshot list.
 */
package com.free.wifi.password.hotspots.lottery.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.free.wifi.password.hotspots.network.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LotteryTicketCache
{

	private static final LotteryTicketCache instance = new LotteryTicketCache();
	/**
	 * Keys are ticket id strings and values are LotteryTicket objects, as loadTickets fills them
	 * from the id column.
	 */
	private final Map                       tickets = new HashMap();

	private LotteryTicketCache()
	{
		loadTickets();
	}

	public static LotteryTicketCache getInstance()
	{
		return instance;
	}

	private void loadTickets()
	{
		SQLiteDatabase db = LotteryTicketDbHelper.getInstance().getReadableDatabase();
		Cursor cursor = null;

		try
		{

			// Reads every column of every row, with no filter and no order.
			cursor = db.query("table_lottery_ticket_state", null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				String id;
				cursor.moveToPosition(-1);
				while (cursor.moveToNext())
				{
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					String data = cursor.getString(cursor.getColumnIndex("data"));
					String city = cursor.getString(cursor.getColumnIndex("city"));
					id = cursor.getString(cursor.getColumnIndex("id"));
					LotteryTicket ticket = new LotteryTicket(status, data, city);
					tickets.put(id, ticket);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

	}

	public void recordLottery(LotteryTicket ticket)
	{
		if (ticket == null)
		{
			return;
		}

		// The map, not the database, decides between insert and update.
		LotteryTicket t = (LotteryTicket) tickets.get(ticket.ticketId);

		if (t == null)
		{
			LotteryTicketDbHelper.getInstance().insertTicket(ticket);
		}
		else
		{
			LotteryTicketDbHelper.getInstance().updateTicket(ticket);
		}

		tickets.put(ticket.ticketId, ticket);
		Logger.debug("LotteryTicketHelper", String.format("[recordLottery] %s ", ticket.toString()));
	}

	public List getTickets()
	{
		// A new list each call, so later recordLottery calls do not change what the caller already
		// holds.
		return new ArrayList(tickets.values());
	}
}
