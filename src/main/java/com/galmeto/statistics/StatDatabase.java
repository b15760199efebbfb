/*
 * Stores tracked page and action events in an SQLite table and serves them back in upload batches.
 * StatService gets the single instance and calls configure to set the device, app and version
 * values stamped on each row, then inserts rows through insertStatistic. queryStatistics turns the
 * newest rows into one delimited string and records the time range it covered. deleteByTimeRange
 * later uses that range to drop exactly those rows after a successful upload. Each public
 * operation opens the writable handle on first use, and closeDatabase releases it, so any
 * operation after closing reopens it.
 */
package com.galmeto.statistics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

/**
 * 
 * 数据库操作
 */
public class StatDatabase extends SQLiteOpenHelper {
	/**
	 * Set only by configure and written into each new row along with appId and deviceId, so rows
	 * inserted before configure get 0 and null.
	 */
	private int versionCode;
	private int appId;
	private String deviceId;
	private static StatDatabase instance = null;

	/**
	 * Creates one shared instance on first call; the context passed on later calls is ignored once
	 * it exists.
	 */
	public static StatDatabase getInstance(Context context) {
		// 单例默认实现
		if (instance == null) {
			instance = new StatDatabase(context);
		}

		return instance;
	}

	/**
	 * Opened on first use by each public operation and cleared by closeDatabase.
	 */
	private SQLiteDatabase database;	
	
	public StatDatabase(Context context) {
		// Schema version 2; opening a version-1 file runs onUpgrade to add the newer columns.
		super(context, "user_statistics.db", null, 2);
	}

	//只有需要的时候才创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Creates the full version-2 layout at once, so a fresh install never goes through
			// onUpgrade.
			db.execSQL("create table if not exists statistics_new"
					+ "(id INTEGER primary key autoincrement," +
					"page TEXT," +
					"action TEXT," +
					"deviceid TEXT," +
					"userid INTEGER," +
					"sessionId TEXT," +
					"isActive INTEGER," +
					"remark TEXT," +
					"issuetime TEXT," +
					"appid INTEGER," +
					"workid TEXT," +
					"roomid TEXT," +
					"versioncode INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StatLog.logDebug("onUpgrade", "===============>>newVersion" + newVersion +  "|oldVersion" +oldVersion);
		// Only an old version of 1 is handled. Its four added columns run in one transaction, so a
		// failure rolls all of them back, and the exception is printed rather than thrown.
		switch (oldVersion) {
		case 1:
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE statistics_new ADD COLUMN appid INTEGER");
				db.execSQL("ALTER TABLE statistics_new ADD COLUMN workid TEXT");
				db.execSQL("ALTER TABLE statistics_new ADD COLUMN roomid TEXT");
				db.execSQL("ALTER TABLE statistics_new ADD COLUMN versioncode INTEGER");

				db.setTransactionSuccessful();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	public long insertValues(ContentValues values) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long insertNum = database.insert("statistics_new", null, values);
		StatLog.logDebug("insert", "===============>>insert number" + insertNum);
		return insertNum;
	}
	
	@SuppressLint("SimpleDateFormat")
	public boolean insertStatistic(String page, String action,
			String session, int isActive, long userid, String issuetime, String remark,
			String roomId, String workId) {
		
		try {
			
			ContentValues values = new ContentValues();
			
			// A null or empty page or action is stored as "0". An empty remark, workid or roomid
			// becomes the empty string, so these columns never get NULL from this path.
			if (page != null && !page.equalsIgnoreCase("")) {
				values.put("page", page);
			}else{
				values.put("page", "0");
			}
			if (action != null && !action.equalsIgnoreCase("")) {
				values.put("action", action);
			}else{
				values.put("action", "0");
			}
			values.put("deviceid", this.deviceId);
			values.put("userid", userid);
			values.put("sessionId", session);
			values.put("isActive", isActive);
			
			if (remark != null && !remark.equalsIgnoreCase("")) {
				values.put("remark", remark);
			}else{
				values.put("remark", "");
			}
			values.put("issuetime", issuetime);
			values.put("appid", this.appId);
			if (!TextUtils.isEmpty(workId)) {
				values.put("workid", workId);
			}else{
				values.put("workid", "");
			}
			if (!TextUtils.isEmpty(roomId)) {
				values.put("roomid", roomId);
			}else{
				values.put("roomid", "");
			}
			values.put("versioncode", this.versionCode);
			// A row id of -1 reports false, and exceptions also become false, so flushQueue keeps
			// the record queued and retries it.
			long newRowId = insertValues(values);
			if (newRowId == -1) {
				StatLog.logInfo("Error from insertURL:",
						new StringBuilder(String.valueOf(newRowId)).toString());
				return false;
			} else {
				StatLog.logInfo("insertURL successful! ", "");
				return true;
			}
		} catch (Exception e) {
			StatLog.logError("Error from insertURL:", e.toString());
			return false;
		}
	}

	/**
	 * Builds the upload payload from the newest rows by issuetime and adds to dateTimeList the
	 * oldest and then the newest issuetime it included. It returns an empty string when the table
	 * is empty and null when the query throws.
	 */
	public String queryStatistics(List<String> dateTimeList, int unitCheckCnt) {
		StringBuffer sbData = new StringBuffer();
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			String sql = " SELECT * FROM statistics_new order by issuetime desc limit 0,"
					+ unitCheckCnt + "50";
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				boolean hasData = cursor.moveToFirst();
				int cnt = 0;
				String timeStart = null;
				String timeEnd = null;
				if (hasData) {
					// Rows come newest first, so the first row gives the upper end of the range.
					timeEnd = getStringColumn(cursor, "issuetime");
				}
				while (hasData) {
					String issuetime = getStringColumn(cursor, "issuetime");
					// After unitCheckCnt rows, rows keep being taken while they share the previous
					// row's issuetime, so a deleted time range never splits rows with equal times.
					// Example with unitCheckCnt 2 and times 30, 20, 20, 10: rows 30 and 20 fill
					// the count, the second 20 matches timeStart and is added, and 10 stops the
					// loop, giving the range 20 to 30.
					if (cnt < unitCheckCnt || (issuetime != null && issuetime.equals(timeStart))) {
						cnt++;
						// Each record is pipe-separated fields ending in a semicolon, and page is
						// followed by a double pipe.
						sbData.append(getLongColumn(cursor, "userid") + "|");
						sbData.append(getStringColumn(cursor, "deviceid") + "|");
						sbData.append(getStringColumn(cursor, "sessionId") + "|");
						sbData.append(getIntColumn(cursor, "isActive")+ "|");
						sbData.append(getStringColumn(cursor, "page") + "||");
						sbData.append(getStringColumn(cursor, "action") + "|");
						sbData.append(getStringColumn(cursor, "remark") + "|");
						sbData.append(issuetime + "|");
						sbData.append(getIntColumn(cursor, "appid") + "|");
						sbData.append(getStringColumn(cursor, "workid") + "|");
						sbData.append(getStringColumn(cursor, "roomid") + "|");
						sbData.append(getIntColumn(cursor, "versioncode") + ";");
					}else{
						break;
					}
					timeStart = issuetime;
					hasData = cursor.moveToNext();
				}
				// timeStart now holds the issuetime of the last row taken, which is the oldest in
				// the batch.
				dateTimeList.add(timeStart);
				dateTimeList.add(timeEnd);

				StatLog.logInfo("statistics", "queryStatistics count=" + cnt + " timeStart=" + timeStart + " timeEnd="
								+ timeEnd);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			sbData = null;
		}
		return sbData != null?sbData.toString():null;
	}
	
	/**
	 * 删除超过7天的数据
	 */
	public int deleteBySessionId(String dayValue) {
		// The sessionId column is compared as text with the given value, so rows whose sessionId
		// sorts before it are deleted.
		if (database == null) {
			database = getWritableDatabase();
		}
		int deleteNum = database
				.delete("statistics_new", "sessionId< ?",
						new String[] { dayValue });
		StatLog.logInfo("statistics affect +"+deleteNum+" row data， delete table = ",
				"statistics_new successfully!");
		return deleteNum;
	}

	public int deleteByTimeRange(String timeStart, String timeEnd) {
		if (database == null) {
			database = getWritableDatabase();
		}
		// Both ends are inclusive and compared as text; equal-length digit strings sort in the
		// same order as their numbers.
		int deleteNum = database.delete("statistics_new", "issuetime>= ? AND issuetime <= ?",
				new String[] { timeStart, timeEnd });
		StatLog.logInfo("affect +"+deleteNum+" row data， delete table = ",
				"statistics_new successfully!");
		return deleteNum;
	}

	
	/**
	 * Nulling the field lets the next operation reopen the database through getWritableDatabase.
	 */
	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Returns -1 when the column is absent from the cursor, where getStringColumn returns null
	 * instead.
	 */
	protected int getIntColumn(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return (columnIndex >= 0) ? cursor.getInt(columnIndex) : -1;
	}

	private long getLongColumn(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return (columnIndex >= 0) ? cursor.getLong(columnIndex) : -1;
	}

	protected String getStringColumn(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return (columnIndex >= 0) ? cursor.getString(columnIndex) : null;
	}

	/**
	 * The limit caps the result: with needSendLength 100 and 250 stored rows it returns 100. Any
	 * failure returns 0.
	 */
	public int countRecords(int needSendLength) {
		int count = 0;
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			String sql = " SELECT * FROM statistics_new order by issuetime desc limit 0,"
					+ needSendLength;
			Cursor cursor = database.rawQuery(sql, null);
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Sets the values stamped on every row inserted afterward; rows already stored keep their old
	 * values.
	 */
	public void configure(String deviceId, int appId, int versionCode) {
		this.deviceId = deviceId;
		this.appId = appId; 
		this.versionCode = versionCode;
	}
}
