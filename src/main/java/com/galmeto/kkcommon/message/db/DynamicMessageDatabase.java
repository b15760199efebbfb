/*
 * Stores TimedMessage items in the msg_dynamic table of the shared message database, using the
 * queued task layer inherited from MessageDatabase. Each row holds the common news columns written
 * by newsRow plus extra fields kept under other column names (sendTime in dynamic_id, readTime in
 * user_id, status3 in sex, level in user_data, label in user_text, serverTime in target). Rows
 * with msg_id 0 act as summary rows carrying an unread count; updateUnreadCount maintains them,
 * and queries sort them by time alongside ordinary messages. markRead runs on the serial queue
 * through asyncMarkRead and reports the number of affected rows to its callback.
 */
package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.TimedMessage;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;

import java.util.ArrayList;

public class DynamicMessageDatabase extends MessageDatabase {
	private static final String TAG4 = DynamicMessageDatabase.class.getSimpleName();

	public DynamicMessageDatabase(Context ctx) {
		super(ctx);
		// Must be set before the database is first opened, because onCreate and onOpen pass this
		// name to createTable.
		tableName = "msg_dynamic";
	}

	@Override
	protected void createTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
					"account_userid INTEGER(64)," +
					"msg_id INTEGER(64)," + 
					"thumb TEXT," +
					"title TEXT," +
					"content TEXT," +
					"time INTEGER(64)," +
					"type INTEGER," +
					"read_flag INTEGER," +
					"user_id INTEGER(64)," +
					"sex INTEGER," + 
					"dynamic_id INTEGER(64)," + 
					"unread_count INTEGER," +
					"target INTEGER(64)," + 
					"user_data INTEGER," +
					"user_text TEXT" +
					");";

			DebugLog.debug(TAG4, "sql =" + sql);
			db.execSQL(sql);
		} catch (SQLException e) {
			// The error is only logged, so the constructor and the opening code continue as
			// normal.
			DebugLog.debug(TAG4, e.toString());
		}
	}

	//imply that cursor is ordered by time desc
	@Override
	protected ArrayList<BaseItem> queryMessages(long aucid, long ts, int limit) {
		SQLiteDatabase db = getReadableDatabase();
		TimedMessage message = null;
		// Stays null when no database is available, so the load callback can receive null rather
		// than an empty list.
		ArrayList<BaseItem> mainList = null;
		if(db != null) {
			mainList = new ArrayList<BaseItem>();

			// Pages backward from ts, taking rows strictly older plus summary rows (msg_id 0) at
			// exactly ts. For example, with ts=1000 and limit=20 it returns up to 20 rows with
			// time<1000 or with time=1000 and msg_id 0, newest first; rows with equal times come
			// lowest unread_count first.
			String sql = " SELECT * FROM " +
					tableName +
					" WHERE account_userid = " + aucid + 
					" and " + 
					"(time < " + ts + 
					" or (time = " + ts +" and msg_id = 0)) " +
					"order by " + 
					"time desc, unread_count asc" +
					" limit 0," + limit;

			Cursor c = db.rawQuery(sql, null);
			boolean b = c.moveToFirst();
			while (b){

				message = new TimedMessage();
				readNewsRow(c, message);
				// The extra fields are read from the same columns saveMessages writes them to.
				message.sendTime = getLongColumn(c, "dynamic_id");
				message.readTime = getLongColumn(c, "user_id");
				message.status3 = getIntColumn(c, "sex");
				message.level = getIntColumn(c, "user_data");
				message.label = getStringColumn(c, "user_text");
				message.count = getIntColumn(c, "unread_count");
				
				message.serverTime = getLongColumn(c, "target");
				mainList.add(message);

				b = c.moveToNext();
			}

			c.close();
			// The database is closed after every query; the next call reopens it.
			db.close();
		}

		return mainList;
		
	}

	@Override
	protected boolean deleteAccountMessages(long aucid) {
		SQLiteDatabase db = getWritableDatabase();

		int result = 0;
		if(db != null) {
			db.beginTransaction();
			try
			{
				// Removes every row of the account, summary rows included; returns true only if at
				// least one row was deleted.
				result = db.delete(tableName, "account_userid=?", new String[]{ String.valueOf(aucid) });
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			db.close();
		}


		return result > 0;
	}

	@Override
	protected boolean deleteMessage(long aucid, long msgId) {
		SQLiteDatabase db = getWritableDatabase();

		int result = 0;
		if(db != null) {
			db.beginTransaction();
			try {
				// A msgId of 0 also matches the account's summary rows.
				result = db.delete(tableName, "account_userid=? and msg_id=?", new String[]{ String.valueOf(aucid), String.valueOf(msgId) });
				db.setTransactionSuccessful();
			}
			finally{
				db.endTransaction();
			}
			db.close();
		}


		return result > 0;
	}

	@Override
	protected boolean saveMessages(ArrayList<BaseItem> mainList) {

		boolean result = false;

		SQLiteDatabase db = getWritableDatabase();
		if(db != null) {

			db.beginTransaction();
			try
			{
				// Items that are not TimedMessage are skipped silently.
				for(BaseItem item : mainList) {
					if(item instanceof TimedMessage) {

						TimedMessage message = (TimedMessage) item;

						ContentValues cv = newsRow(message);
						cv.put("dynamic_id", message.sendTime);
						cv.put("user_id", message.readTime);
						cv.put("sex", message.status3); 
						// Saved messages always get unread_count 0; only updateUnreadCount writes
						// a positive count.
						cv.put("unread_count", 0);
						cv.put("user_data", message.level);
						cv.put("user_text", message.label);
						cv.put("target", message.serverTime);
						int count = 0;
						// Upsert: a non-negative sourceId first tries to update the row keyed by
						// refId and sourceId. A negative sourceId, or an update that matches no
						// row, inserts a new row.
						if(message.sourceId >= 0)
							count = db.update(tableName, cv, "account_userid=? and msg_id=?", new String[]{ String.valueOf(message.refId), String.valueOf(message.sourceId) });
						if(count > 0)
							continue;
						else
						{
							db.insert(tableName, null, cv);
						}
					}
				}

				db.setTransactionSuccessful();
				result = true;
			}
			catch (SQLException se) {
				result = false;
			}
			finally{
				db.endTransaction();
			}
			db.close();
			// The list passed in is emptied whenever a database was obtained; UpdateMessagesTask
			// passes its own copy.
			mainList.clear();
		}



		return result;
	}
	
	public void asyncMarkRead(ReadCallback callback, long aucid, long dynamicId) {
		// Goes on the same serial queue as the inherited tasks, so it runs after any writes
		// submitted earlier.
		taskQueue.submit(new MarkReadTask(callback, aucid, dynamicId));
	}
	
	class MarkReadTask extends SerialTaskQueue.QueueTask {
		private ReadCallback callback;
		private long accountUserId;
		private long dynamicId;
		
		public MarkReadTask(ReadCallback callback, long aucid, long dynamicId) {
			this.accountUserId = aucid;
			this.dynamicId = dynamicId;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			int updated = 0;
			
			// Takes the shared lock, as the inherited tasks do, so the update never overlaps
			// another queued task's database work.
			synchronized (lock) {				
				updated = markRead(accountUserId,dynamicId);
			}
			
			if (callback != null) {
				callback.onRead(updated);
			}
		}
	}
	
	
	public int markRead(long accountUserId, long dynamicId) {
		
		int updated = 0;
		SQLiteDatabase db = getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("read_flag", 1);
				// Matches only rows still unread (read_flag 0) for this dynamic_id, so calling it
				// again returns 0.
				updated = db.update(tableName, cv, "account_userid=? and dynamic_id=? and read_flag=?", new String[]{ String.valueOf(accountUserId), String.valueOf(dynamicId), String.valueOf(0)});

				db.setTransactionSuccessful();
			}
			catch(SQLException se)
			{
				ThrowableExtension.printStackTrace(se);
				updated = 0;
			}
			finally
			{
				db.endTransaction();
			}

			db.close();
		}
		
		return updated;
	}
	
	public interface ReadCallback {
		public void onRead(int affected);
	}

	
	/**
	 * Moves an account's summary row from oldTs to newTs with the new count, or deletes it when
	 * count is zero or less. For example, with count 3, oldTs 500 and newTs 900, the msg_id-0 row
	 * at 500 is rewritten with time 900 and unread_count 3; if there is no row at 500, a new one
	 * is inserted at 900.
	 */
	public void updateUnreadCount(long aucid, long oldTs, long newTs, int count) {
		
		SQLiteDatabase db = getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			try
			{
				if(count <= 0){
					db.delete(tableName, "account_userid=? and time=? and msg_id=?", new String[]{ String.valueOf(aucid), String.valueOf(oldTs), String.valueOf(0)});
				}
				else{
					ContentValues cv = new ContentValues();
					cv.put("account_userid", aucid);
					cv.put("msg_id", 0);
					cv.put("thumb", "");
					cv.put("title", "");
					cv.put("content", "");
					cv.put("time", newTs);	
					cv.put("type", 0);
					cv.put("read_flag", 1);
					cv.put("dynamic_id", 0);
					cv.put("user_id", 0);
					cv.put("sex", 1); 
					cv.put("unread_count", count);
					cv.put("user_data", 0);
					cv.put("user_text", "");
					cv.put("target", 0);

					int c = 0;
					c = db.update(tableName, cv, "account_userid=? and time=? and msg_id=?", new String[]{ String.valueOf(aucid), String.valueOf(oldTs), String.valueOf(0)});
					if(c > 0)
						;
					else
					{
						db.insert(tableName, null, cv);
					}
				}

				db.setTransactionSuccessful();
			}
			finally{
				db.endTransaction();
			}
			db.close();
		}
		
	}
}
