/*
 * Owns the SQLite file of lottery ticket rows, keyed by ticket id, and writes one ticket at a time
 * from its content values. A single instance is built from the application context when the class
 * loads. Version 1 creates the table on first open, and upgrades change nothing. Both writes
 * return whether a row was affected.
 */
package com.free.wifi.password.hotspots.lottery.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.mobile.context.AppContext;

public final class LotteryTicketDbHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "lottery_ticket.db";

	private static final String TABLE_NAME_LOTTERY_TICKET = "table_lottery_ticket_state";

	private static final int DB_VERSION = 1;

	private static final LotteryTicketDbHelper instance = new LotteryTicketDbHelper(AppContext.getContext());

	private LotteryTicketDbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	public static LotteryTicketDbHelper getInstance()
	{
		return instance;
	}

	public boolean insertTicket(LotteryTicket ticket)
	{
		ContentValues values = ticket.toContentValues();
		if (values != null)
		{
			// insert returns -1 on failure, such as a duplicate id on the primary key.
			long id = getWritableDatabase().insert(TABLE_NAME_LOTTERY_TICKET, null, values);
			return id != -1;
		}
		// A ticket whose content values are null is neither written nor reported as saved.
		return false;
	}

	public boolean updateTicket(LotteryTicket ticket)
	{
		ContentValues cv = ticket.toContentValues();
		if (cv != null)
		{
			// The id only selects the row through the where clause, so it is left out of the
			// changed columns.
			cv.remove("id");
			int count = getWritableDatabase().update(TABLE_NAME_LOTTERY_TICKET, cv, "id=?", new String[] { ticket.ticketId });
			// Zero rows means no stored row has that ticket id.
			return count > 0;
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		db.execSQL("CREATE TABLE " + TABLE_NAME_LOTTERY_TICKET + "(" + "id TEXT PRIMARY KEY NOT NULL, " + "city TEXT, " + "status INTEGER NOT NULL, " + "data NOT NULL " + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
