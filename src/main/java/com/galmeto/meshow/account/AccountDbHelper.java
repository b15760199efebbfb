/*
 * Keeps a local list of at most ten saved accounts in a SQLite table named "account", kept in a
 * database file of the same name at version 1. saveAccount, updateAccount and deleteAccount post
 * their work to BackgroundExecutor and return at once. saveAccount and updateAccount also lock on
 * AccountDbHelper.class. loadAccounts runs on the calling thread and returns rows newest first.
 * AccountInfo moves one account between its public fields, the ContentValues used for writes, and
 * the Cursor rows used for reads; saveAccount updates a row whose userId already exists, or else
 * inserts one after dropping the oldest when ten or more are stored.
 */
package com.galmeto.meshow.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

public class AccountDbHelper extends DatabaseHelper {
    private static final String TAG = ConfigMap.class.getSimpleName();

    /**
     * Serves as both the table name and, through the no-argument constructor, the database file
     * name.
     */
    private final static String TBL = "account";

    /**
     * Column names; apart from id the table declares no column types, so SQLite keeps each value
     * in the type ContentValues gives it.
     */
    private final static String ID = "id";
    private final static String USERID = "userId";//用户id
    private final static String LoginType = "loginType";//登陆类型
    private final static String UserName = "userName";//名称
    private final static String PhoneNumber = "phoneNum";//电话
    private final static String Sex = "sex";//性别
    private final static String UniqueUserID = "uuid";
    private final static String UnionID = "unionid";
    private final static String UserProtrait = "up";
    private final static String Avatar = "avatar";
    private final static String Reserve1 = "param1";
    private final static String Reserve2 = "param2";
    private final static String Timestamp = "timestamp";//创建时间

    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public AccountDbHelper() {
        // Uses the application context from KKCommonApplication, so this helper can be built
        // anywhere without passing a Context.
        this(KKCommonApplication.getInstance(), TBL, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder createSql = new StringBuilder();

            // Table and index are created in one transaction; if either statement throws
            // SQLException, the transaction is never marked successful, endTransaction rolls both
            // back, and the error is only logged.
            db.beginTransaction();

            // Builds " create table account(id  INTEGER PRIMARY KEY,userId
            // unique,loginType,avatar,userName,phoneNum,sex,up,uuid,unionid,param1,param2,timestamp);".
            // The unique constraint on userId makes a second insert with the same userId fail,
            // which is why saveAccount looks the user up first.
            createSql.append(" create table ")
                    .append(TBL).append("(")
                    .append(ID + "  INTEGER PRIMARY KEY,") // primary key
                    .append(USERID)
                    .append(" unique,")
                    .append(LoginType)
                    .append(",")
                    .append(Avatar)
                    .append(",")
                    .append(UserName)
                    .append(",")
                    .append(PhoneNumber)
                    .append(",")
                    .append(Sex)
                    .append(",")
                    .append(UserProtrait)
                    .append(",")
                    .append(UniqueUserID)
                    .append(",")
                    .append(UnionID)
                    .append(",")
                    .append(Reserve1)
                    .append(",")
                    .append(Reserve2)
                    .append(",")
                    .append(Timestamp)
                    .append(");");
            db.execSQL(createSql.toString());
            DebugLog.debug(TAG, "sql =" + createSql.toString());
            db.execSQL("create index if not exists idx_account on " + TBL + "(userId)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.debug(TAG, "sql = error =" + e.toString());
        } finally {
            // endTransaction is only called when a transaction is open, so a failure before
            // beginTransaction does not call it.
            if (null != db && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The delete runs later on the background executor, so the row may still be present right
     * after this returns. The userId is written into the SQL as a plain number.
     */
    public void deleteAccount(final long userId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                db.execSQL("delete from " + TBL + " where " + USERID + " =" + userId);
                closeDatabase(db);
            }
        });
    }

    /**
     * Changes only the name and sex of the row with this userId; if no row matches, the update
     * changes nothing. An exception is logged, and the database is still closed because
     * closeDatabase comes after the catch.
     */
    public void updateAccount(final long userId, final String userName, final int sex) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountDbHelper.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    try {
                        String whereClase = USERID + "=" + userId;
                        ContentValues values = new ContentValues();
                        values.put(UserName, userName);
                        values.put(Sex, sex);
                        db.update(TBL, values, whereClase, null);
                    } catch (Exception e) {
                        DebugLog.debug(TAG, "update error =" + e.toString());
                    }
                    closeDatabase(db);
                }
            }
        });
    }

    public void saveAccount(final AccountInfo accountInfo) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AccountDbHelper.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (null != db) {
                        Cursor cursor = db.rawQuery("select * from "
                                + TBL + " where " + USERID + " = " + accountInfo.userId, null);
                        try {
                            db.beginTransaction();
                            // An existing row is updated with forUpdate set to true, so its userId
                            // and its stored timestamp stay as they were and its place in the
                            // eviction and load order does not change.
                            if (cursor.moveToFirst()) {
                                String whereClase = USERID + "=" + accountInfo.userId;
                                db.update(TBL, accountInfo.toContentValues(true), whereClase, null);
                            } else {
                                Cursor countCursor = db.rawQuery("select count(*) from " + TBL,
                                        null);
                                if (countCursor.moveToFirst()) {
                                    // With ten or more rows, every row whose timestamp equals the
                                    // smallest one is removed before the insert. For example, ten
                                    // stored rows become nine, and the insert brings the count
                                    // back to ten.
                                    if (countCursor.getInt(0) >= 10) {
                                        db.execSQL("delete from " + TBL + " where " + Timestamp + " in(select timestamp from account order by timestamp asc limit 1)");
                                    }
                                }
                                countCursor.close();
                                logAccounts(db);
                                // insert returns the new row id, or -1 on failure; the value is
                                // only logged.
                                DebugLog.debug("hsw", "key value map saved " + db.insert(TBL, ID, accountInfo.toContentValues(false)));
                            }
                            // Reached only if nothing threw; otherwise endTransaction rolls back
                            // the eviction and the insert together.
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (null != db && db.inTransaction()) {
                                db.endTransaction();
                            }
                            if (null != cursor) {
                                cursor.close();
                            }
                        }
                        logAccounts(db);
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * Returns null only when getReadableDatabase gives null; otherwise it returns a list, possibly
     * empty, sorted by timestamp from newest to oldest. A read error is swallowed, and the list
     * keeps the rows read before it.
     */
    public ArrayList<AccountInfo> loadAccounts() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<AccountInfo> accountInfos = null;
        if (null != db) {
            accountInfos = new ArrayList<AccountInfo>();
            Cursor cursor = db.rawQuery("select * from "
                    + TBL + " order by " + Timestamp + " desc",
                    null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        AccountInfo account = new AccountInfo();
                        account.loadFromCursor(cursor);
                        accountInfos.add(account);
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
            closeDatabase(db);
        }
        return accountInfos;
    }

    /**
     * Logs every row by column position, following the column order declared in onCreate (0 id, 1
     * userId, 2 loginType, 3 avatar, and so on).
     */
    private void logAccounts(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from " + TBL, null);
        DebugLog.debug("hsw", "account infos============================");
        if (cursor.moveToFirst()) {
            do {
                DebugLog.debug("hsw", "account infos=" + cursor.getString(0) + "\t" + cursor.getString(1) + "\t" + cursor.getString(2) + "\t" + cursor.getString(3)
                        + "\t" + cursor.getString(4) + "\t" + cursor.getString(5) + "\t" + cursor.getString(6) + "\t" + cursor.getString(7) + "\t" + cursor.getString(8) + "\t" + cursor.getString(11));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Field holder for one account row; timestamp is set only by toContentValues(false) or
     * loadFromCursor.
     */
    public static class AccountInfo {
        public long userId = 0;//用户id
        public int loginType = 0;//登陆类型
        public String userName = null;//名称
        public String phoneNumber = null;//电话
        public int sex = 0;//性别
        public String uuid = null;
        public String unionId = null;
        public String up = null;
        public String avatar = null;
        long timestamp = 0;

        @Override
        public String toString() {
            return "Account{" +
                    "loginType=" + loginType +
                    ", userId=" + userId +
                    ", userName='" + userName + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", sex=" + sex +
                    ", up='" + up + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", unionid='" + unionId + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }

        /**
         * With forUpdate set to true, userId and timestamp are left out, so an update cannot move
         * the key or the creation time. Null or empty strings are skipped: an update keeps the
         * stored value for them, and an insert leaves them NULL. loginType and sex are always
         * written, and param1 and param2 never are.
         */
        public ContentValues toContentValues(boolean forUpdate) {
            ContentValues values = new ContentValues();
            if (!forUpdate)
                values.put(USERID, userId);
            values.put(LoginType, loginType);
            if (!TextUtils.isEmpty(userName))
                values.put(UserName, userName);
            if (!TextUtils.isEmpty(phoneNumber))
                values.put(PhoneNumber, phoneNumber);
            values.put(Sex, sex);
            if (!TextUtils.isEmpty(up))
                values.put(UserProtrait, up);
            if (!TextUtils.isEmpty(uuid))
                values.put(UniqueUserID, uuid);
            if (!TextUtils.isEmpty(unionId))
                values.put(UnionID, unionId);
            if (!forUpdate) {
                // Also stores the new timestamp on this object as a side effect of building insert
                // values.
                timestamp = System.currentTimeMillis();
                values.put(Timestamp, timestamp);
            }
            if (!TextUtils.isEmpty(avatar)) {
                values.put(Avatar, avatar);
            }
            return values;
        }

        /**
         * Looks the column up by name, so it depends on the query selecting that column, as the
         * select * in loadAccounts does.
         */
        public int readInt(Cursor cursor, String colName) {
            return cursor.getInt(cursor.getColumnIndex(colName));
        }

        public long readLong(Cursor cursor, String colName) {
            return cursor.getLong(cursor.getColumnIndex(colName));
        }

        public String readString(Cursor cursor, String colName) {
            return cursor.getString(cursor.getColumnIndex(colName));
        }

        /**
         * Reads the current row only; the caller moves the cursor. param1 and param2 are not read.
         */
        public void loadFromCursor(Cursor cursor) {
            loginType = readInt(cursor, LoginType);
            userId = readLong(cursor, USERID);
            userName = readString(cursor, UserName);
            phoneNumber = readString(cursor, PhoneNumber);
            sex = readInt(cursor, Sex);
            up = readString(cursor, UserProtrait);
            uuid = readString(cursor, UniqueUserID);
            unionId = readString(cursor, UnionID);
            avatar = readString(cursor, Avatar);
            timestamp = readLong(cursor, Timestamp);
        }
    }
}
