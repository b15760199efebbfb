/*
 * Stores crash reports as rows of the SQLite table tb_zm_crash and hands back those still waiting
 * for upload. insertCrash writes each report with upload_status 1, getPendingCrashes reads every
 * row with status 1, and removeCrash either deletes a row or sets its status to 2, depending on
 * the static softDelete flag at call time. Each method gets a fresh handle from DatabaseHelper,
 * keeps it in the shared database field and closes it in its finally block, so no handle stays
 * open between calls.
 */
package com.megvii.zhimasdk.crash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.megvii.zhimasdk.utils.CrashReport;
import com.megvii.zhimasdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash 信息数据库操作
 */
public class CrashDatabase {

	/**
	 * Replaced by every method call and closed before that call returns, so it holds no usable
	 * handle between calls.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;
	// false：hard delete,crashinfo will be deleted from db 真实删除
	// true：soft delete,crashinfo's status will be set 2 (uploaded)
	// 设置状态为 2
	public static boolean softDelete = false;

	/** 初始化数据库 Helper，并设置变量 */
	public CrashDatabase(Context context) {
		this.context = context;
		this.dbHelper = new DatabaseHelper(this.context);
	}

	/** 插入 crash info */
	public int insertCrash(CrashReport crashReport) {
		try {
			this.database = this.dbHelper.getWritableDatabase();
			// The insert and the last_insert_rowid query run in one transaction on the same
			// connection, so the id read back belongs to this insert.
			this.database.beginTransaction();
			// 向 tb_zm_crash 数据库表中插入 crash info
			this.database
					.execSQL(
							"insert into tb_zm_crash(crash_info,upload_status,create_time) values (?,?,?)",
							new Object[] { crashReport.toString(),
									Integer.valueOf(1),
									Long.valueOf(System.currentTimeMillis()) });
			// 获得当前 行的 ID
			Cursor cursor = this.database.rawQuery(
					"select last_insert_rowid() from tb_zm_crash", null);
			cursor.moveToFirst();
			int id = cursor.getInt(0);
			// Marks the commit; without it the endTransaction in finally would roll the insert
			// back.
			this.database.setTransactionSuccessful();
			cursor.close();
			// 返回当前行的ID
			return id;
		} catch (SQLException e) {
			Logger.log("logException：", e.toString());
			e.printStackTrace();
		} finally {
			// If getWritableDatabase throws, the database field may be null or an earlier closed
			// handle, so it is only ended and closed while open.
			if (this.database != null && this.database.isOpen()) {
				this.database.endTransaction();
				this.database.close();
			}
		}
		// Reached after a SQLException; -1 means no row was stored. Other exceptions propagate,
		// but finally still closes the database.
		return -1;
	}

	/** 移除 Crash */
	public void removeCrash(int id) {
		try {
			this.database = this.dbHelper.getWritableDatabase();
			this.database.beginTransaction();
			if (!softDelete) {
				// The id is bound as text through string concatenation; an id with no row changes
				// nothing and raises no error.
				this.database.delete("tb_zm_crash", "id=?",
						new String[] { "" + id });
			} else {
				ContentValues values = new ContentValues();
				// Status 2 takes the row out of getPendingCrashes, which reads only status 1.
				values.put("upload_status", Integer.valueOf(2));
				this.database.update("tb_zm_crash", values, "id=?",
						new String[] { "" + id });
			}
			this.database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.log("logException：", e.toString());
			e.printStackTrace();
		} finally {
			if (this.database != null && this.database.isOpen()) {
				this.database.endTransaction();
				this.database.close();
			}
		}
	}

	/** 获得 upload_status = 1 ，所有的 Crash. */
	public List<CrashRecord> getPendingCrashes() {
		try {
			String sql = "upload_status=?";
			// Status 1 is the value insertCrash writes, so this selects rows that neither
			// removeCrash mode has handled yet.
			String[] args = new String[] { "1" };
			// ( id,crash_info,upload_status,create_time)
			this.database = this.dbHelper.getReadableDatabase();
			Cursor cursor = this.database.query("tb_zm_crash", new String[] {
					"id", "crash_info", "upload_status", "create_time" }, sql,
					args, null, null, null);

			List<CrashRecord> crashes = new ArrayList<CrashRecord>();
			while (cursor.moveToNext()) {
				CrashRecord crash = new CrashRecord();
				crash.setCrashInfo(cursor.getString(cursor
						.getColumnIndex("crash_info")));
				// create_time was written as epoch milliseconds; getString returns that number as
				// decimal text.
				crash.setCreateTime(cursor.getString(cursor
						.getColumnIndex("create_time")));
				crash.setId(Integer.valueOf(cursor.getInt(cursor
						.getColumnIndex("id"))));
				crash.setUploadStatus(Integer.valueOf(cursor.getInt(cursor
						.getColumnIndex("upload_status"))));
				crashes.add(crash);
			}
			cursor.close();
			return crashes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.database != null && this.database.isOpen()) {
				this.database.close();
			}
		}
		// Returned on any exception, so callers must tell null (failure) apart from an empty list
		// (nothing pending).
		return null;
	}
}
