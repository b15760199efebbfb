// Stand-in for the identity-check SDK's crash DatabaseHelper: opens the database holding the tb_zm_crash table that CrashDatabase uses.
package com.megvii.zhimasdk.crash;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "zhimasdk_crash.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** upload_status: 1 pending upload, 2 uploaded; create_time: epoch milliseconds. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists tb_zm_crash("
				+ "id integer primary key autoincrement,"
				+ "crash_info text,"
				+ "upload_status integer,"
				+ "create_time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}
}
