/*
 * Keeps per-user guide progress in a local SQLite file, user_guide.db, with one row per userId
 * that holds a status and a start time. getInstance lazily creates a shared instance, and
 * clearInstance drops it. Callers insert a row once and then update it. Each data method is
 * synchronized: it opens the database, wraps any write in a transaction, and closes the database
 * before returning. Lookups return null when no row exists.
 */
package com.galmeto.meshow.room.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.TimeStat;

public class UserGuideDb extends DatabaseHelper{

    private static final String TAG = UserGuideDb.class.getSimpleName();
    /**
     * Shared instance: once it exists, later getInstance calls ignore their context argument until
     * clearInstance resets it.
     */
    private static UserGuideDb instance;
    private long userId;

    public UserGuideDb(Context context) {
        super(context, "user_guide.db", null, 1);
    }

    public static UserGuideDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserGuideDb(context);
        }
        return instance;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            try {
                StringBuilder sb = new StringBuilder();
                db.beginTransaction();
                // status and start_time have no declared type, so SQLite gives them no type
                // affinity; userId, as INTEGER PRIMARY KEY, is the rowid.
                sb.append(" create table ").append("user_guide").append("(")
                        .append("userId INTEGER PRIMARY KEY,")
                        .append("status").append(",")
                        .append("start_time").append(");");
                db.execSQL(sb.toString());
                db.execSQL("create index if not exists idx_user_guide on user_guide(userId)");
                DebugLog.debug(TAG, "sql =" + sb.toString());
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // On failure the transaction is never marked successful, so endTransaction rolls
                // back and the table is not created; the error is only logged.
                DebugLog.error(TAG, "sql = error =" + e.toString());
            } finally {
                db.endTransaction();
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

    }

    public synchronized long insertGuide(long userId,long startTime,int status) {
        long id = -1;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (sqLiteDatabase != null) {
            sqLiteDatabase.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("userId", userId);
                cv.put("start_time", startTime);
                cv.put("status", status);

                // insert returns the new rowid, which equals userId here, or -1 on failure. A
                // second insert for an existing userId breaks the primary key and yields -1.
                // Example: insertGuide(42, t, 1) returns 42 the first time and -1 the next.
                id = sqLiteDatabase.insert("user_guide", null, cv);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                DebugLog.errorWithThrowable(TAG, "sql = Error =", e);
            } finally {
                sqLiteDatabase.endTransaction();
            }
            closeDatabase(sqLiteDatabase);
        }
        return id;
    }

    /**
     * 更新引导相关数据
     */
    public synchronized boolean updateGuide(long userId, long startTime, int status) {
        boolean ret = false;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        if (sqLiteDatabase != null) {
            sqLiteDatabase.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("start_time", startTime);
                cv.put("status", status);
                sqLiteDatabase.update("user_guide", cv, "userId= ?",
                        new String[]{String.valueOf(userId)});

                sqLiteDatabase.setTransactionSuccessful();
                // ret becomes true once update runs without an exception, even when no row has
                // this userId and nothing changes.
                ret = true;
            } catch (SQLException e) {
                DebugLog.errorWithThrowable(TAG, "sql = Error =", e);
                ret = false;
            } finally {
                if (sqLiteDatabase != null && sqLiteDatabase.inTransaction()) {
                    sqLiteDatabase.endTransaction();
                }
            }
            closeDatabase(sqLiteDatabase);
        }
        return ret;
    }

    /**
     * 查询引导相关数据
     */
    public synchronized TimeStat queryGuide(long userId) {
        Cursor cursor = null;

        TimeStat timeStat = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase != null) {

            try {
                cursor = sqLiteDatabase.query("user_guide", new String[]{"start_time", "status"},
                        "userId= ?", new String[]{String.valueOf(userId)}, null, null, null, null);

                // Only the first matching row is read; with no match, or after a SQLException, the
                // method returns null.
                if (cursor.moveToFirst()) {
                    timeStat = new TimeStat();

                    timeStat.startTime = userId;
                    timeStat.endTime = getLongColumn(cursor, "start_time");
                    timeStat.count = getIntColumn(cursor, "status");
                }
            } catch (SQLException e) {
                DebugLog.errorWithThrowable(TAG, "sql = error =", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            closeDatabase(sqLiteDatabase);
        }

        return timeStat;
    }

    protected long getLongColumn(Cursor cursor, String field) {
        // Returns -1 when the cursor has no column of that name; getIntColumn follows the same
        // rule.
        long ret = -1;

        int idx = cursor.getColumnIndex(field);
        if (idx >= 0) {
            ret = cursor.getLong(idx);
        }

        return ret;
    }

    protected int getIntColumn(Cursor cursor, String field) {
        int ret = -1;
        int idx = cursor.getColumnIndex(field);
        if (idx >= 0) {
            ret = cursor.getInt(idx);
        }
        return ret;
    }

    /**
     * The next getInstance call builds a fresh helper with whatever context it is given.
     */
    public static void clearInstance(){
        instance = null;
    }
}
