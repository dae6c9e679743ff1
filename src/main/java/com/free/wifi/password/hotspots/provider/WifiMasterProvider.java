/*
 * Content provider over two tables, wifi and wifi_states, in the database from WifiMasterDbHelper,
 * with URIs routed by a static UriMatcher. Each public write opens its own transaction unless the
 * calling thread is inside applyBatch. Every write queues the URIs it touched in a shared pending
 * set, and notifyPendingChanges sends change notifications for that set only after the transaction
 * ends. Queries register their cursors on the table's list URI so those notifications reach them.
 * The database field is reassigned at the start of each operation.
 */
package com.free.wifi.password.hotspots.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WifiMasterProvider extends ContentProvider
{
	/**
	 * The root gets -1, the same value as UriMatcher's no-match code, so unrouted URIs fall to
	 * each switch's default.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Per-thread flag set while applyBatch runs, so the operations it applies skip their own
	 * transaction and notification.
	 */
	private final ThreadLocal batchFlag = new ThreadLocal();
	private Context context;
	private WifiMasterDbHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * URIs changed since the last notification, guarded by its own monitor because calls can
	 * arrive on several binder threads.
	 */
	private Set pendingUris;

	static
	{
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifis", 1);  //wifi列表
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifis/#", 2); //根据id获取一条wifi数据
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifis/ssid/*", 3); //根据ssid搜寻wifi
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifis/bssid/*", 4);  //根据bssid搜寻wifi
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifis/share/*", 5); //根据shareId搜寻wifi

		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifi_states", 11);  //wifi状态表
		uriMatcher.addURI("com.free.wifi.password.hotspots", "wifi_states/#", 12);  //根据状态id获取一条wifi状态
	}

	/**
	 * Runs inside the caller's transaction and only queues URIs; sending the notifications is left
	 * to the caller.
	 */
	private int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		database = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri))
		{
			case 1: //wifi列表
				count = database.update("wifi", values, selection, selectionArgs);
				addPendingUri(uri);
				break;

			case 11: //wifi状态表
				count = database.update("wifi_states", values, selection, selectionArgs);
				addPendingUri(uri);
				break;

			case 12: //根据wifi_state的id更新
				// For wifi_states/7 the path segments are wifi_states and 7, so "7" is bound to
				// _id alongside the caller's selection.
				SelectionBuilder builder = new SelectionBuilder((byte) 0);
				builder.add(selection, selectionArgs);
				builder.add("_id = ?", new String[] {(String) uri.getPathSegments().get(1)});
				count = database.update("wifi_states", values, builder.selection.toString(), builder.getArgs());
				addPendingUri(uri);
				// The list URI is queued too, so observers of the whole state table hear about a
				// change to one row.
				addPendingUri(WifiStatesUri.wifiStatesUri);
				break;

			default: //其它更新命令, 直接抛异常
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
		}
		return count;
	}

	/**
	 * Same routing and queued URIs as updateInternal, but for deletes; the caller owns the
	 * transaction.
	 */
	private int deleteInternal(Uri uri, String selection, String[] selectionArgs)
	{
		database = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri))
		{
			case 1: //wifi列表
				count = database.delete("wifi", selection, selectionArgs);
				addPendingUri(uri);
				break;

			case 11: //wifi状态表
				count = database.delete("wifi_states", selection, selectionArgs);
				addPendingUri(uri);
				break;

			case 12: //根据id删除
				SelectionBuilder builder = new SelectionBuilder((byte) 0);
				builder.add(selection, selectionArgs);
				builder.add("_id = ?", new String[] {(String) uri.getPathSegments().get(1)});
				count = database.delete("wifi_states", builder.selection.toString(), builder.getArgs());
				addPendingUri(uri);
				addPendingUri(WifiStatesUri.wifiStatesUri);
				break;

			default: //其他删除命令, 直接抛异常
				throw new UnsupportedOperationException("Cannot delete URI: " + uri);
		}

		return count;
	}

	private Uri insertInternal(Uri uri, ContentValues values)
	{
		database = dbHelper.getWritableDatabase();
		Uri itemUri = null;
		switch (uriMatcher.match(uri))
		{
			case 1: //wifi列表
				// time holds the row id from insert, which is -1 on failure.
				long time = database.insert("wifi", null, values);
				if (time > 0L)
				{
					// Row 42 gives wifis/42, a form that query code 2 accepts; on failure null is
					// returned and nothing is queued.
					itemUri = ContentUris.withAppendedId(WifisUri.wifisUri, time);
					addPendingUri(uri);
				}
				break;

			case 11: //wifi状态表
				long time1 = database.insert("wifi_states", null, values);
				if (time1 > 0L)
				{
					itemUri = ContentUris.withAppendedId(WifiStatesUri.wifiStatesUri, time1);
					addPendingUri(uri);
				}
				break;
			default: //其他插入命令, 直接抛异常
				throw new UnsupportedOperationException("Cannot insert URI: " + uri);
		}
		return itemUri;
	}

	private void setNotificationUri(Cursor cursor, Uri uri)
	{
		if (cursor != null)
			cursor.setNotificationUri(context.getContentResolver(), uri);
	}

	private void addPendingUri(Uri uri)
	{
		synchronized (pendingUris)
		{
			pendingUris.add(uri);
		}
	}

	private boolean isInBatch()
	{
		// An unset flag counts as false, so threads that never entered applyBatch take the
		// standalone path.
		return batchFlag.get() != null && ((Boolean) batchFlag.get()).booleanValue();
	}

	private void notifyPendingChanges()
	{
		Set set;
		synchronized (pendingUris)
		{
			// Copies and clears under the lock, then notifies outside it; URIs added meanwhile
			// wait for the next call.
			set = new HashSet(pendingUris);
			pendingUris.clear();
		}
		ContentResolver resolver = getContext().getContentResolver();
		Iterator iterator = set.iterator();
		while (iterator.hasNext())
		{
			Uri nextUri = (Uri) iterator.next();
			resolver.notifyChange(nextUri, null);
		}
	}

	// 把路径中的值作为第一个绑定参数, 放在调用方的参数之前
	private static String[] prependArg(String arg, String[] args)
	{
		// Example: "5" with {"x"} gives {"5","x"}.
		if (args == null)
			return new String[] { arg };
		String[] result = new String[args.length + 1];
		result[0] = arg;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList operations) throws OperationApplicationException
	{
		// All operations share one transaction, and an exception skips setTransactionSuccessful,
		// so endTransaction rolls back everything not yet committed by a yield.
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();

		ContentProviderResult aresults[];
		try
		{
			batchFlag.set(true);
		
			int results_count = operations.size();
			aresults = new ContentProviderResult[results_count];
			// back_operation_count counts operations since the last yield point, and back_count
			// counts successful yields, which is reported in the exception.
			int back_operation_count = 0;
			int back_count = 0;
			for (int account = 0; account < results_count; account++)
			{
				back_operation_count++;
				// The counter rises before the check, so with no yields operations 0 to 498 run
				// and the 500th throws before it is applied.
				if( back_operation_count >= 500 ){
					throw new OperationApplicationException( "Too many content provider operations between yield points. The maximum number of operations per yield point is " + 500, back_count);
				}
				ContentProviderOperation operation = (ContentProviderOperation)operations.get(account);
				// When contended, the partial batch is committed and the thread pauses for the
				// given milliseconds. After that, a later failure cannot roll back the earlier
				// segments.
				if(account > 0 && operation.isYieldAllowed()){
					boolean yield_success = database.yieldIfContendedSafely(4000L);
					if( yield_success ){
						back_count++;
						back_operation_count = 0;
					}else{
						back_operation_count = 0;
					}
				}
				// apply gets earlier results for back references and calls this provider's insert,
				// update or delete, which see the batch flag and skip their own transactions.
				aresults[account] = operation.apply(this, aresults, account);
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			// Cleared first so later calls on this thread manage their own transactions; queued
			// URIs are sent even when the batch threw.
			batchFlag.set(false);
			database.endTransaction();
			notifyPendingChanges();
		}

		return aresults;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues contentvaluess[])
	{
		int array_len = contentvaluess.length;
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try
		{
			for (int i = 0; i < array_len; i++)
			{
				// The inserted URI is ignored, so the returned count is the array length even when
				// rows fail to insert.
				insertInternal(uri, contentvaluess[i]);
				// Lets other threads take the database between rows, committing the rows done so
				// far.
				database.yieldIfContendedSafely();
			}

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		// Reached only when the loop finished without throwing; otherwise the queued URIs wait for
		// the next notifying call.
		notifyPendingChanges();
		return array_len;
	}

	@Override
	public int delete(Uri uri, String s, String as[])
	{
		int del_count;
		// A standalone call wraps the delete in its own transaction and notifies afterwards;
		// inside applyBatch the batch transaction and final notification cover it.
		if (!isInBatch())
		{
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				del_count = deleteInternal(uri, s, as);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}

			notifyPendingChanges();
		}
		else
		{
			del_count = deleteInternal(uri, s, as);
		}
		return del_count;
	}

	@Override
	public String getType(Uri uri)
	{
		String uri_type;
		switch (uriMatcher.match(uri))
		{
			// Case order does not affect matching; any URI without a route throws.
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);

			case 1: //wifi列表
				// dir types describe result sets, item types a single row.
				uri_type = "vnd.android.cursor.dir/wifi";
				break;

			case 2: //根据id获取一条wifi数据
				uri_type = "vnd.android.cursor.item/wifi";
				break;

			case 3: //根据ssid搜寻wifi
				uri_type = "vnd.android.cursor.dir/wifi-ssid";
				break;

			case 4: //根据bssid搜寻wifi
				uri_type = "vnd.android.cursor.dir/wifi-bssid";
				break;

			case 5: //根据shareId搜寻wifi
				uri_type = "vnd.android.cursor.dir/wifi-shareid";
				break;

			case 11: //wifi状态表
				uri_type = "vnd.android.cursor.dir/wifi_state";
				break;

			case 12: //wifi状态
				uri_type = "vnd.android.cursor.item/wifi_state";
				break;

		}
		return uri_type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues)
	{
		Uri insert_uri;
		// Same transaction choice as delete: own transaction and notification unless inside
		// applyBatch.
		if (!isInBatch())
		{
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				insert_uri = insertInternal(uri, contentvalues);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}

			notifyPendingChanges();
		}
		else
		{
			insert_uri = insertInternal(uri, contentvalues);
		}
		return insert_uri;
	}

	@Override
	public boolean onCreate()
	{
		context = getContext();
		dbHelper = WifiMasterDbHelper.getInstance(context);
		// Opening the writable database here creates or upgrades it when the provider starts.
		database = dbHelper.getWritableDatabase();
		// Must exist before any write, since addPendingUri locks on it.
		pendingUris = new HashSet();
		return database != null;
	}

	@Override
	public Cursor query(Uri uri, String projection[], String s1, String s_args[],
			String sort_order)
	{
		// sort_order is not used by any case; wifi results are ordered by count DESC or left
		// unordered.
		database = dbHelper.getReadableDatabase();

		Cursor cursor;
		switch (uriMatcher.match(uri))
		{

			case 1: //wifi列表
				cursor = database.query("wifi", projection, s1, s_args,
								null, null, "count DESC");
				setNotificationUri(cursor, WifisUri.wifisUri);
				break;

			case 2: { //根据id获取一条wifi数据
					String s11 = (String) uri.getPathSegments().get(1);
					// Example: wifis/3 with selection "ssid = ?" and args {"home"} becomes "_id =
					// ? AND ssid = ?" with {"3","home"}.
					String s13 = (new StringBuilder("_id = ?")).append(TextUtils.isEmpty(s1) ? "" : (new StringBuilder(" AND ")).append(s1).toString()).toString();
					cursor = database.query("wifi", projection, s13, prependArg(s11, s_args), null, null, null);
					setNotificationUri(cursor, WifisUri.wifisUri);
					break;
				}

			case 3: { //根据ssid搜寻wifi
					String s6 = (String) uri.getPathSegments().get(1);
					String ssid_s = (new StringBuilder("ssid = ?")).append(TextUtils.isEmpty(s1) ? "" : (new StringBuilder(" AND ")).append(s1).toString()).toString();
					cursor = database.query(
									"wifi",
									projection,
									ssid_s, prependArg(s6, s_args), null, null, "count DESC");
					setNotificationUri(cursor, WifisUri.wifisUri);
					break;
				}
			case 4: { //根据bssid搜寻wifi
					String s7 = (String) uri.getPathSegments().get(1);
					String bssid_s = (new StringBuilder("bssid = ?")).append(TextUtils.isEmpty(s1) ? "" : (new StringBuilder(" AND ")).append(s1).toString()).toString();
					cursor = database.query(
									"wifi",
									projection,
									bssid_s, prependArg(s7, s_args),
									null, null, "count DESC");
					setNotificationUri(cursor, WifisUri.wifisUri);
					break;
				}
			case 5: { //根据shareId搜寻wifi
					String s8 = (String) uri.getPathSegments().get(1);
					// The share path value is matched against the bssid column, the same as code
					// 4.
					String shareId_s = (new StringBuilder("bssid = ?")).append(TextUtils.isEmpty(s1) ? "" : (new StringBuilder(" AND ")).append(s1).toString()).toString();
					cursor = database.query("wifi", projection, shareId_s, prependArg(s8, s_args), null, null, "count DESC");
					setNotificationUri(cursor, WifisUri.wifisUri);
					break;
				}

			case 11: //wifi状态表
				cursor = database.query(
								"wifi_states", projection, s1, s_args,
								null, null, null);
				setNotificationUri(cursor, WifiStatesUri.wifiStatesUri);
				break;
			case 12: //根据id获取wifi状态
				SelectionBuilder builder = new SelectionBuilder((byte) 0);
				builder.add(s1, s_args);
				// The id from the path joins the caller's selection through SelectionBuilder, as
				// in the update and delete routes.
				builder.add("_id = ?", new String[] {(String) uri.getPathSegments().get(1)});
				cursor = database.query(
								"wifi_states", projection,
								builder.selection.toString(), builder.getArgs(), null, null, null);
				setNotificationUri(cursor, WifiStatesUri.wifiStatesUri);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// The cursor is returned open, and the caller closes it.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String s, String as[])
	{
		int update_count;
		// Same transaction choice as delete and insert: standalone calls commit and notify,
		// batched calls defer to applyBatch.
		if (!isInBatch())
		{
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				update_count = updateInternal(uri, contentvalues, s, as);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}

			notifyPendingChanges();
		}
		else
		{
			update_count = updateInternal(uri, contentvalues, s, as);
		}
		return update_count;
	}
}
