/*
 * Stores string values by key in a single-table SQLite database, with an in-memory LRU cache of
 * 100 entries in front. saveValue and removeValue run their SQL on BackgroundExecutor under a lock
 * on the class, so writes are serialized but finish after the call returns. getValue reads on the
 * caller's thread, trying the cache first and filling it from the database on a miss. Each
 * database use is paired with closeDatabase so the shared connection closes only when no other
 * user holds it.
 */
package com.galmeto.kkcommon.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.cache.LruCache;

/**
 * 提供基本配置信息的读写
 */
public class ConfigMap extends DatabaseHelper {
    private static final String logTag = ConfigMap.class.getSimpleName();

    static ConfigMap instance;

    /**
     * Holds at most 100 keys; older ones are evicted and reread from the database when next
     * requested.
     */
    LruCache<String, String> cache = new LruCache<>(100);

    public ConfigMap() {
        super(KKCommonApplication.getInstance(), "config_map", null, 1);
    }

    public static ConfigMap getInstance() {
        // InstanceHolder builds one instance when first accessed; this static field only keeps
        // that reference.
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            db.beginTransaction();
            // The id column is an alias for the SQLite rowid, and the unique k column keeps one
            // row per key; v and timestamp are untyped, which SQLite allows.
            sql.append(" create table ").append("config").
                    append("(").append("id  INTEGER PRIMARY KEY,").
                    append("k").append(" unique,").
                    append("v").
                    append(",").append("timestamp").append(");");
            db.execSQL(sql.toString());
            DebugLog.debug(logTag, "sql =" + sql.toString());
            db.execSQL("create index if not exists idx_config on config(k,v)");
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            DebugLog.debug(logTag, "sql = error =" + e.toString());
        } finally {
            // If creation fails, the error is only logged and the transaction, never marked
            // successful, rolls back.
            if (db != null && db.inTransaction()) db.endTransaction();
        }
    }

    /**
     * Schema version 1 has no migrations.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void removeValue(final String key) {
        // The cache entry goes at once, but the row is deleted later; a getValue before the delete
        // runs reloads the old value from the database.
        cache.remove(key);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ConfigMap.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (db == null) return;
                    try {
                        db.beginTransaction();
                        int rc = db.delete("config", "k=?", new String[]{String.valueOf(key)});
                        DebugLog.debug("hsw", "ConfigMap delete key =" + key + " count=" + rc);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {

                    } finally {
                        db.endTransaction();
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    public void saveValue(final String key, final String value) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ConfigMap.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (db == null) return;
                    Cursor cursor = db.rawQuery("select * from config where k=?", new String[]{String.valueOf(key)});
                    try {
                        db.beginTransaction();
                        // An existing row is updated with a new value and time in milliseconds;
                        // otherwise a new row is inserted.
                        if (cursor.moveToFirst()) {
                            db.execSQL("update config" + " SET v=?,timestamp=? where k=?",
                                    new Object[]{String.valueOf(value), System.currentTimeMillis(), String.valueOf(key)});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("k", key);
                            values.put("v", value);
                            values.put("timestamp", System.currentTimeMillis());
                            long seq = db.insert("config", "id", values);
                            DebugLog.debug("hsw", "key value map saved " + seq);
                        }
                        // The cache changes only after the SQL succeeded, so a failed write leaves
                        // it untouched; until this task runs, getValue still returns the old
                        // value.
                        cache.put(key, value);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null && db.inTransaction()) db.endTransaction();
                        if (cursor != null) cursor.close();
                    }
                    closeDatabase(db);
                }
            }
        });
    }

    public String getValue(String key) {
        String value = cache.get(key);
        // An empty cached string counts as a miss, so a key saved with "" queries the database on
        // every call.
        if (TextUtils.isEmpty(value)) {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return null;
            Cursor cursor = db.rawQuery("select * from config where k=?", new String[]{String.valueOf(key)});
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("v"));
                    DebugLog.debug("hsw", "ConfigMap key=" + key + ",value=" + value);
                    cache.put(key, value);
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
            closeDatabase(db);
        }
        return value;
    }

    /**
     * Initialized by the class loader on first access, which builds the single instance without
     * explicit locking.
     */
    static class InstanceHolder {
        static ConfigMap instance = new ConfigMap();
    }
}
