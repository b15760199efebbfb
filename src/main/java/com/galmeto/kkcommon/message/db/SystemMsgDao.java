package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.GiftWithUrl;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

/**
 * System notices (news type 4) for each account, stored in table msg_system. A notice is saved
 * from the fields MessageListParser fills: ownerId the account, id, imageUrl the picture url
 * (thumb), title the heading, content, time, isRead, largeImageUrl the big picture. A loaded notice
 * has them back, and also the fields the news screen's rows read: refId, sourceId, title the
 * picture url, subtitle the heading, icon the text, startTime, status and readFlag. Same schema as
 * MessageDatabase2's.
 */
public class SystemMsgDao extends MessageDatabase {
	private static final String TAG4 = SystemMsgDao.class.getSimpleName();

	public SystemMsgDao(Context ctx) {
		super(ctx);
		tableName = "msg_system";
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
					"large_image TEXT," +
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
				GiftWithUrl message = new GiftWithUrl();
				message.ownerId = message.refId = getLongColumn(c, "account_userid");
				message.id = message.sourceId = getLongColumn(c, "msg_id");
				message.imageUrl = message.title = getStringColumn(c, "thumb");
				message.subtitle = getStringColumn(c, "title");
				message.content = message.icon = getStringColumn(c, "content");
				message.time = message.startTime = getLongColumn(c, "time");
				message.kind = getIntColumn(c, "type");
				message.isRead = message.status = getIntColumn(c, "read_flag");
				message.readFlag = message.status;
				message.largeImageUrl = getStringColumn(c, "large_image");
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
					if (item instanceof GiftWithUrl) {
						GiftWithUrl message = (GiftWithUrl) item;
						ContentValues cv = new ContentValues();
						cv.put("account_userid", message.ownerId);
						cv.put("msg_id", message.id);
						cv.put("thumb", message.imageUrl);
						// a loaded notice saved again has the heading in subtitle (its title is the
						// picture url) and the screen's read mark in status
						cv.put("title", message.subtitle != null ? message.subtitle : message.title);
						cv.put("content", message.content);
						cv.put("time", message.time);
						cv.put("type", message.kind);
						cv.put("read_flag", message.status != 0 ? message.status : message.isRead);
						cv.put("large_image", message.largeImageUrl);
						cv.put("unread_count", 0);
						// a negative id always inserts; else the row of that id is updated or inserted
						int count = 0;
						if (message.id >= 0)
							count = db.update(tableName, cv, "account_userid=? and msg_id=?", new String[]{String.valueOf(message.ownerId), String.valueOf(message.id)});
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
					cv.put("large_image", "");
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
