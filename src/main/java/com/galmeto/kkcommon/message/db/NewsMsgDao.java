package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

/**
 * A store of one kind of news message for each account, one table a kind, with the same schema as
 * MessageDatabase2's. Its subclasses map their item class to a row: the columns of their own, a row
 * read back as the item the news screen reads, and an item of their kind as a row.
 */
public abstract class NewsMsgDao extends MessageDatabase {
	private static final String TAG4 = NewsMsgDao.class.getSimpleName();

	protected NewsMsgDao(Context ctx, String table) {
		super(ctx);
		tableName = table;
	}

	/** The kind's own columns, each followed by a comma. */
	protected abstract String ownColumns();

	/** A row as the item the news screen reads (all but its unread count and delete flag). */
	protected abstract BaseItem readRow(Cursor c);

	/** The row of an item of this store's kind, without unread_count; null for another kind. */
	protected abstract ContentValues toRow(BaseItem item);

	/** The kind's own columns of the summary row. */
	protected abstract void putSummaryColumns(ContentValues cv);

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
					ownColumns() +
					"unread_count INTEGER," +
					"user_data INTEGER," +
					"user_text TEXT" +
					");";
			db.execSQL(sql);
		} catch (SQLException e) {
			DebugLog.debug(TAG4, e.toString());
		}
	}

	// rows older than ts, plus the summary row (msg_id 0) at ts; newest first
	@Override
	protected ArrayList<BaseItem> queryMessages(long aucid, long ts, int limit) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<BaseItem> mainList = null;
		if (db != null) {
			mainList = new ArrayList<BaseItem>();
			String sql = " SELECT * FROM " + tableName +
					" WHERE account_userid = ?" +
					" and (time < ? or (time = ? and msg_id = 0)) " +
					"order by time desc, unread_count asc limit 0,?";
			Cursor c = db.rawQuery(sql, new String[]{String.valueOf(aucid), String.valueOf(ts), String.valueOf(ts), String.valueOf(limit)});
			boolean b = c.moveToFirst();
			while (b) {
				BaseItem message = readRow(c);
				message.count = getIntColumn(c, "unread_count");
				// a stored message can be deleted; the row that only counts messages still on the server cannot
				message.deleteFlag = message.sourceId != 0 ? 1 : 0;
				mainList.add(message);
				b = c.moveToNext();
			}
			c.close();
			db.close();
		}
		return mainList;
	}

	@Override
	protected boolean deleteAccountMessages(long aucid) {
		return delete("account_userid=?", new String[]{String.valueOf(aucid)});
	}

	@Override
	protected boolean deleteMessage(long aucid, long msgId) {
		return delete("account_userid=? and msg_id=?", new String[]{String.valueOf(aucid), String.valueOf(msgId)});
	}

	private boolean delete(String where, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		int result = 0;
		if (db != null) {
			db.beginTransaction();
			try {
				result = db.delete(tableName, where, args);
				db.setTransactionSuccessful();
			} finally {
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
		if (db != null) {
			db.beginTransaction();
			try {
				for (BaseItem item : mainList) {
					ContentValues cv = toRow(item);
					if (cv != null) {
						cv.put("unread_count", 0);
						// a negative id always inserts; else the row of that id is updated or inserted
						int count = 0;
						long id = cv.getAsLong("msg_id");
						if (id >= 0)
							count = db.update(tableName, cv, "account_userid=? and msg_id=?", new String[]{String.valueOf(cv.getAsLong("account_userid")), String.valueOf(id)});
						if (count <= 0)
							db.insert(tableName, null, cv);
					}
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException se) {
				result = false;
			} finally {
				db.endTransaction();
			}
			db.close();
			mainList.clear();
		}
		return result;
	}

	/**
	 * Keeps the summary row (msg_id 0) at oldTs: deleted when count is zero or less, else moved to
	 * newTs with the new count (inserted if missing).
	 */
	public void updateUnreadCount(long aucid, long oldTs, long newTs, int count) {
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				String[] args = new String[]{String.valueOf(aucid), String.valueOf(oldTs), String.valueOf(0)};
				if (count <= 0) {
					db.delete(tableName, "account_userid=? and time=? and msg_id=?", args);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("account_userid", aucid);
					cv.put("msg_id", 0);
					cv.put("thumb", "");
					cv.put("title", "");
					cv.put("content", "");
					cv.put("time", newTs);
					cv.put("type", 0);
					cv.put("read_flag", 1);
					putSummaryColumns(cv);
					cv.put("unread_count", count);
					if (db.update(tableName, cv, "account_userid=? and time=? and msg_id=?", args) <= 0) {
						db.insert(tableName, null, cv);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
}
