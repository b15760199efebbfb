/*
 * Keeps a table of recent logins in a SQLite file and serves the login screen's saved-account
 * list. Writes go through DbOperation tasks on a SerialTaskQueue, each run under lock, while the
 * readers either take lock themselves or are wrapped in it by their callers. Every access opens
 * the shared connection through the overridden getReadableDatabase or getWritableDatabase, which
 * count opens in openCount, and ends with releaseDatabase, which closes the file when the count
 * returns to zero. The listing, lookup, save and delete queries keep secret-phone rows, with
 * accountType -5, apart from all other rows.
 */
package com.galmeto.meshow.account;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.LinkItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginDatabase extends SQLiteOpenHelper {
	
	/**
	 * The one shared helper returned by getInstance, created on its first call.
	 */
	private static LoginDatabase instance = null;
	/**
	 * Runs the QueryUserIdTask and DbOperation tasks queued by the async methods, one after
	 * another.
	 */
	private SerialTaskQueue worker = new SerialTaskQueue();
	/**
	 * Guards the shared database field and the read-then-write steps of the writers when they run
	 * from DbOperation.
	 */
	private Object lock = new Object();
	/**
	 * Number of callers holding the connection open: the first open creates it, and
	 * releaseDatabase closes it when this drops back to 0.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	/**
	 * Set by the open that takes openCount from 0 to 1 and handed back by every later open until
	 * the count returns to 0.
	 */
	SQLiteDatabase database;

	public static LoginDatabase getInstance(Context context) {
		if (instance == null)
			instance = new LoginDatabase(context);
		return instance;
	}
	
	public LoginDatabase(Context context) {
		// Schema version 4; opening a file of an older version runs onUpgrade.
		super(context, "login.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A fresh install gets every column the upgrades add, so onUpgrade never runs for it.
			// timelogin holds text in the yyyy-MM-dd HH:mm:ss form that saveLogin writes, whose
			// descending text order is also newest first.
			db.execSQL("create table if not exists " + "user_login_log" + "(id"
					+ " INTEGER primary key autoincrement" + ",account TEXT"
					+ ",user_id INTEGER(64)" 
					+ ",accountType INTEGER" + ",token " + "TEXT"
					+ ",avatar " + "TEXT"
					+ ",time_bindnotify " + "INTEGER(64)"
					+ ",timelogin " + "datetime);");
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break until case 3, so an old version runs its own step and every
		// later one: from version 1 all three columns are added, from 2 avatar and
		// time_bindnotify, from 3 only time_bindnotify. Each step has its own transaction, and a
		// failed step is printed while the next one still runs.
		switch (oldVersion) {
		case 1:
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + "user_login_log" + " ADD COLUMN " + "user_id "+ "INTEGER(64)");
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
		case 2:
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + "user_login_log" + " ADD COLUMN " + "avatar "+ "TEXT");
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
		case 3:
			db.beginTransaction();
			try {
				// Existing rows get -1, the same value saveLogin inserts before any bind
				// notification time is stored.
				db.execSQL("ALTER TABLE " + "user_login_log" + " ADD COLUMN " + "time_bindnotify "+ "INTEGER(64) DEFAULT -1");
				db.setTransactionSuccessful();
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
			break;
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

    public interface  UserIdCallback{
        void onUserId(long userId);
    }

    /**
     * A null callback enqueues nothing; otherwise the lookup runs on the worker queue and the
     * result, 0 when no row matches, reaches the callback from there.
     */
    public void queryUserId(UserIdCallback callback, String account) {
        if (callback != null)
            worker.enqueue(new QueryUserIdTask(callback, account));
    }

    /**
     * type becomes the DbOperation code, so 1 runs deleteLogin and 2 runs saveLogin for this
     * account.
     */
    public void saveLoginAsync(String account, String token, int accountType, int type) {
        worker.enqueue(new DbOperation(account, token, accountType, type));
    }

    /**
     * The same with a user id as the account, stored as its decimal text.
     */
    public void saveLoginAsync(long userId, String token, int accountType, int type) {
        saveLoginAsync(String.valueOf(userId), token, accountType, type);
    }

    /**
     * Uses the userId form of DbOperation, so the task's account is null; codes 3 and 4 read only
     * token and userId, while code 2 with the null account returns without writing.
     */
    public void updateTokenAsync(long userId, String token, int accountType, int type) {
        worker.enqueue(new DbOperation(userId, token, accountType, type));
    }

    /**
     * 根据登录类型查询最近 5 个账号的数据
     * @ return 最近 5 个账号的数据
     */
    public ArrayList<LinkItem> loadRecentLogins(int type) {
        synchronized (lock) {
            database = getReadableDatabase();
            ArrayList<LinkItem> ret = new ArrayList<LinkItem>();
            // Returns null with no connection, and an empty or partly filled list when the query
            // fails.
            if (database == null)
                return null;
            String sqlStr;
            // -5 lists only secret-phone logins; any other type lists all the remaining rows, at
            // most five, newest first.
            boolean isSecret = type == -5;
            if (isSecret)
                sqlStr = "select * from " + "user_login_log" + " where accountType = " + -5 + " order by timelogin desc LIMIT 5";
            else
                sqlStr = "select * from " + "user_login_log" + " where accountType != " + -5 + " order by timelogin desc LIMIT 5";
            try {

                Cursor cursor = database.rawQuery(sqlStr, null);
                for (boolean haveNext = cursor.moveToFirst(); haveNext; haveNext = cursor.moveToNext()) {
                    LinkItem item = new LinkItem();
                    item.account = getStringColumn(cursor, "account");
                    item.avatar = getStringColumn(cursor, "avatar");
                    item.token = getStringColumn(cursor, "token");
                    ret.add(item);
                }
                cursor.close();
                releaseDatabase(database);
            }
            catch (SQLException e1) {
                e1.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 获取绑定通知的时间
     *
     */
    public long getBindNotifyTime() {
        // Stays -1 with no connection or when the query fails; 0 means the current user has no
        // row.
        long ret = -1;
        synchronized (lock) {
            database = getReadableDatabase();
            if (database != null) {
                try {
                    Cursor cursor = database.rawQuery(" SELECT * FROM "
                            + "user_login_log"
                            + " WHERE "
                            + "user_id"
                            + " = "
                            + AppSettings.getInstance().getUserId(),
                            null);
                    boolean haveNext = cursor.moveToFirst();
                    if (!haveNext)
                        ret = 0;
                    // With several rows for the user, the last one the cursor returns wins. A row
                    // that updateBindNotifyTime has not yet touched holds -1.
                    while (haveNext) {
                        ret = getLongColumn(cursor,
                                "time_bindnotify");
                        haveNext = cursor.moveToNext();

                    }
                    cursor.close();
                    releaseDatabase(database);
                }
                catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            return ret;
        }
    }

    /**
     * 通过账号查询 token
     */
    public String getTokenByAccount(String account, int accountType){
        synchronized (lock) {
            String token= null;
            // Takes lock itself: its caller, the login screen's account list, runs on the UI thread.
            // Returns null without a database, "" when no row matches, otherwise the token of the last
            // row the cursor returns. accountType is not used, apart from the fixed -5 exclusion.
            database = getReadableDatabase();
            if (database != null){
                token ="";
                try {
                    Cursor cursor = database.rawQuery(" SELECT * FROM "
                            + "user_login_log"
                            + " WHERE account"
                            + " = ?" +  " and accountType != " + -5,
                            new String[] { String.valueOf(account) });
                    boolean haveNext = cursor.moveToFirst();
                    while (haveNext){
                        token = getStringColumn(cursor, "token");
                        haveNext = cursor.moveToNext();
                    }
                    cursor.close();
                    releaseDatabase(database);
                }
                catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            return token;
        }
    }

    /**
     * 通过账号获取 userId
     */
    public long getUserIdByAccount(String account){
        // Returns 0 when nothing matches. Rows are ordered newest first, and only the first one is
        // read, so when an account has several rows the newest user_id wins.
        long userId = 0;
        // Takes no lock itself; removeLoginRecord and QueryUserIdTask call it inside synchronized
        // (lock).
        database = getReadableDatabase();
        if (database != null){
            try {
                Cursor cursor = database.rawQuery(" SELECT * FROM "
                        + "user_login_log"
                        + " WHERE account"
                        + " = ?" +  " and accountType != " + -5 + " order by timelogin desc",
                        new String[] { String.valueOf(account) });
                boolean haveNext = cursor.moveToFirst();
                if (haveNext){
                    userId = getLongColumn(cursor, "user_id");
                }
                cursor.close();
                releaseDatabase(database);
            }
            catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * Deletes the chat messages kept for a saved account, found through the user id of its login
     * row; the login row itself is left to the caller.
     */
    public void removeLoginRecord(Context context, String account) {
        long userId;
        synchronized (lock) {
            // An account with no row yields 0, which is still passed on to MessageDatabase2.
            userId = getUserIdByAccount(account);
        }
        MessageDatabase2.getInstance().asyncDeleteAccount(null, userId);
    }

	/**
	 * 删除指定账号的登录记录
	 */
	public boolean deleteLogin(String account, int accountType) {
		// Returns true only when at least one row was deleted; false with no connection, no match
		// or a failed delete.
		boolean isNeedShowLogin = false;
		int count = -1;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			boolean isSecret = accountType == -5;
			db.beginTransaction();
			try {
				// The accountType filter keeps the groups apart: the same account text saved both
				// as a secret-phone login and as another type loses only the row in the group
				// chosen here.
				if (isSecret) {
					count = db.delete("user_login_log",
						"account=? and accountType = -5", new String[] { account });
				} else {
					count = db.delete("user_login_log",
						"account=? and accountType != -5", new String[] { account });
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e1) {
				e1.printStackTrace();
			} finally {
				db.endTransaction();
			}
			releaseDatabase(db);
			if (count > 0) {
				isNeedShowLogin = true;
			}
		}
		return isNeedShowLogin;
	}

	
	/**
	 * 保存当前登录记录，已存在则更新
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveLogin(String account, String token, int accountType) {
        // Returns true when a new row is inserted, false when an existing row is updated or the
        // account is null or empty.
        boolean isNeedShowLogin =true;
		if (account == null || account.equals(""))
            return false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		boolean isSecret = accountType == -5;

		try {
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
            // Lists id, account and user_id of every row in the same group, newest first.
            if (isSecret){
                cursor = db.query("user_login_log", new String[] {
                                "id", "account", "user_id" }, "accountType" + " = "+ -5, null, null, null,
                        "timelogin" + " desc", null);
            }else {
                cursor = db.query("user_login_log", new String[] { "id",
                                "account", "user_id" }, "accountType" + "!= "+ -5, null, null, null,
                        "timelogin" + " desc", null);
            }
			int id = 0;
			cursor.moveToFirst();
            // The match is by the current user id from AppSettings, not by the account text. While
            // no row matches, id takes each row's id in turn, so after the loop it holds the
            // oldest row's id; an empty cursor counts as after last and leaves id at 0.
            while (!cursor.isAfterLast()) {
                if (AppSettings.getInstance().getUserId() == cursor.getLong(2)) {
                    isNeedShowLogin = false;
                    break;
                }
                id = cursor.getInt(0);
                cursor.moveToNext();
            }

			if (isNeedShowLogin) {
                // Keeps a group at five rows: with five saved and no match, the oldest is deleted
                // and the new one inserted, leaving five again. Only one row is removed per save.
                if (cursor.getCount() > 4) {
                    db.delete("user_login_log", "id = ?", new String[] { Integer.toString(id) });
                }
				ContentValues value = new ContentValues();
				value.put("account", account);
				value.put("accountType", accountType);
				value.put("token", token);
				value.put("timelogin", sdf.format(curDate));
				value.put("time_bindnotify", -1);
				// User id and avatar are read from AppSettings at this moment, not passed in.
				value.put("user_id", AppSettings.getInstance().getUserId());
				value.put("avatar", AppSettings.getInstance().getAvatarUrl());
				long row = db.insert("user_login_log", null, value);
				DebugLog.debug("db", "====row = " + row);
			}else {
				ContentValues value = new ContentValues();
				value.put("timelogin", sdf.format(curDate));
				value.put("token", token);
				value.put("avatar", AppSettings.getInstance().getAvatarUrl());
				// The update matches by user id alone, with no accountType filter, so every row of
				// this user in either group gets the new time, token and avatar.
				int count = db.update(
						"user_login_log",
						value,
						"user_id" + " = ?",
						new String[] { String.valueOf(AppSettings.getInstance()
								.getUserId()) });
				DebugLog.debug("db", "====count = " + count);
			}
			cursor.close();
			releaseDatabase(db);
		} catch (SQLiteException e1) {
			e1.printStackTrace();
		}
		return isNeedShowLogin;
	}

    /**
     * 更新当前用户的绑定通知时间
     */
    public void updateBindNotifyTime() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues value = new ContentValues();
            // Stores the current time in milliseconds on every row of the current user;
            // getBindNotifyTime reads it back.
            value.put("time_bindnotify", System.currentTimeMillis());
            int notifyCount = db.update(
                    "user_login_log",
                    value,
                    "user_id" + " = ?",
                    new String[] { Long.toString(AppSettings.getInstance()
                            .getUserId()) });
            DebugLog.debug("db", "==== updateBindNotifyTime == num = "
                    + notifyCount);
            releaseDatabase(db);
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     *  重置密码，修改 token
     */
    public void updateToken(String newToken, long resetUserId) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues value1 = new ContentValues();
            // A null or empty token is stored as an empty string rather than left unchanged,
            // clearing the saved token on every row of resetUserId.
            if (!TextUtils.isEmpty(newToken)) {
                value1.put("token", newToken);
                int num = db.update(
                        "user_login_log",
                        value1,
                        "user_id" + " = ?",
                        new String[] { Long.toString(resetUserId) });
                DebugLog.debug("db",
                        "==== updateResetPassWordUP == num = " + num);
                releaseDatabase(db);
            } else {
                value1.put("token", "");
                int nullNum = db.update(
                        "user_login_log",
                        value1,
                        "user_id" + " = ?",
                        new String[] { Long.toString(resetUserId) });
                DebugLog.debug("db", "==== updateResetPassWordUP == nullNum = "
                        + nullNum);
                releaseDatabase(db);
            }
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 旧token 更新为 新 userId
     */
    public void updateUserIdByToken(String token) {
        try {
            // A null or empty token changes nothing; otherwise every row holding that token gets
            // the current user id, whatever its account.
            if (token!=null && !token.equalsIgnoreCase("")){
                SQLiteDatabase db = getWritableDatabase();
                ContentValues value = new ContentValues();
                value.put("user_id", AppSettings.getInstance()
                        .getUserId());
                db.update("user_login_log", value, "token" + " = ?",
                        new String[] { token});
                releaseDatabase(db);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除账号带掩码的密保手机登录记录
     */
    public void deleteSecretPhoneLogins() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes accountType -4 rows whose account contains the asterisk run in the pattern,
            // anywhere in the text.
            int count = db.delete("user_login_log", "account like ? and accountType = ?", new String[]{"%*********%", Integer.toString(-4)});
            releaseDatabase(db);
            DebugLog.debug("db", "==== deleteSecretPhone == count = "
                    + count);

        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
    }

	
	/**
	 * Returns -1 when the cursor has no column of that name.
	 */
	protected long getLongColumn(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		if (index >= 0)
			return cursor.getLong(index);
		else
			return -1;
	}

	/**
	 * Returns null when the cursor has no column of that name; a present column holding null also
	 * gives null.
	 */
	protected String getStringColumn(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		if (index >= 0)
			return cursor.getString(index);
		else
			return null;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Only the open that raises the count from 0 to 1 creates the connection; later opens
		// reuse it until releaseDatabase brings the count back to 0.
		if (openCount.incrementAndGet() == 1) {
			database = super.getWritableDatabase();
		}
		return database;
	}

    @Override
    public SQLiteDatabase getReadableDatabase() {
		// Opens a writable connection too, so reads and writes share one connection and one count.
		if (openCount.incrementAndGet() == 1)
			database = super.getWritableDatabase();
		return database;
	}
    
    /**
     * Carries an account lookup onto the worker queue and runs getUserIdByAccount under lock
     * there.
     */
    class QueryUserIdTask extends SerialTaskQueue.QueueTask {
        private UserIdCallback callback;
        private String  account;
        public QueryUserIdTask(UserIdCallback callback, String account) {
            this.callback = callback;
            this.account = account;
        }
        @Override
        public void execute() {
            long userId;
            synchronized (lock) {
                userId = getUserIdByAccount(account);
            }
            if (callback != null)
                callback.onUserId(userId);
        }
    }
    
    /**
     * A queued write: the constructor used decides whether account or userId is filled in, and
     * opCode picks the method execute runs.
     */
    class DbOperation extends SerialTaskQueue.QueueTask {

        private String account;
        private long userId;
        private String token;
        private int opCode;
        private int accountType;

        /**
         * 删除/登录
         */
        public DbOperation(String account, String token, int accountType, int opcode) {
            this.accountType = accountType;
            this.account = account;
            this.opCode = opcode;
            this.token = token;
        }

        /**
         * 重置密码
         */
        public DbOperation(long userId, String token, int accountType, int opCode) {
            this.accountType = accountType;
            this.userId = userId;
            this.opCode = opCode;
            this.token = token;
        }

        @Override
        public void execute() {
            // Holding lock for the whole operation keeps it from interleaving with
            // loadRecentLogins, getBindNotifyTime, getTokenByAccount and the queued user id
            // lookups.
            synchronized (lock) {
                // Codes 1 to 5 map to deleteLogin, saveLogin, updateToken, updateUserIdByToken and
                // deleteSecretPhoneLogins; any other code is ignored.
                switch (opCode) {
                    case 1:
                        deleteLogin(account, accountType);
                        break;
                    case 2:
                        saveLogin(account, token, accountType);
                        break;
                    case 3:
                        updateToken(token, userId);
                        break;
                    case 4:
                        updateUserIdByToken(token);
                        break;
                    case 5:
                        deleteSecretPhoneLogins();
                        break;
                    default:
                        break;
                }
            }
        }
    }
	
	/**
	 * Must be called once for each open; closing happens only when the last holder releases, so a
	 * missed call keeps the file open and an extra one closes it under another holder.
	 */
	public void releaseDatabase(SQLiteDatabase db) {
		if (openCount.decrementAndGet() == 0) {
			db.close();
		}
	}

}
