/*
 * Stores, for each profile, which conversations are pinned, in a SQLite table, and mirrors the
 * flags in an in-memory LRU cache keyed by identity plus profile id. isConversationTop reads only
 * that cache and never the database, so a flag is reported only after one of the write methods has
 * run in this process. setConversationTop2 sets one flag, while setConversationTopList brings the
 * current profile's rows in line with a full list of user ids. Each write runs inside one
 * transaction and closes the database in its finally block.
 */
package com.galmeto.bangim.app.common.conversation2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.cache.LruCache;

import java.util.List;

public class ConversationDb extends DatabaseHelper {

    public static final String TAG = ConversationDb.class.getSimpleName();

    /**
     * Keys are the identity string followed by the profile id, so identity "abc" under profile 42
     * gives "abc42". The cache starts empty, so every lookup reports not pinned until a write has
     * filled it.
     */
    LruCache<String, Boolean> topCache = new LruCache<String, Boolean>(2000);

    public ConversationDb(Context context) {
        // The schema version is 1, and onUpgrade is empty, so raising the version would not change
        // the table.
        super(context, "im_conversation_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            db.beginTransaction();
            // Every column except id is declared without a type, so SQLite keeps values with
            // whatever type they were written. The index below covers who, user id and identity in
            // that order.
            sql.append(" create table ").append(ConversationColumns.tableName).append("(").append(ConversationColumns.idColumn).append(" INTEGER PRIMARY KEY,").append(ConversationColumns.whoColumn).append(",").append(ConversationColumns.userIdColumn).append(",").append(ConversationColumns.identifyColumn).append(",").append(ConversationColumns.isTopColumn).append(",").append(ConversationColumns.setColumn).append(");");

            db.execSQL(sql.toString());

            DebugLog.debug("hsw", "im_setting sql =" + sql.toString());
            db.execSQL("create index if not exists idx_im_cfg on " + ConversationColumns.tableName + "(" + ConversationColumns.whoColumn + "," + ConversationColumns.userIdColumn + "," + ConversationColumns.identifyColumn + ")");

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.debug("hsw", "sql = error =" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Cache-only lookup: an identity that has no entry for the current profile returns false.
     */
    public boolean isConversationTop(String identity) {
        DebugLog.debug(TAG, "isConversationTopByIdentify() + identity = " + identity);
        Boolean isTop = false;
        isTop = topCache.get(identity + CommonSettings.getInstance().getProfileC());
        if (isTop == null) {
            DebugLog.debug(TAG, "isConversationTopByIdentify() + identity = " + identity + " noCache");
            isTop = false;
        } else {
            DebugLog.debug(TAG, "isConversationTopByIdentify() + identity = " + identity + " hasCache");
        }
        return isTop;
    }

    /**
     * Inserts or updates the current profile's row for one identity. The method is synchronized so
     * that two callers cannot both miss the lookup and both insert.
     */
    public synchronized void setConversationTop2(String identity, boolean isTop) {
        DebugLog.debug(TAG, "setConversationTop( id, isTop)");
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // The profile id is concatenated into the SQL text, while the identity is passed as a
            // bound argument.
            String sql = " SELECT * FROM " + ConversationColumns.tableName + " WHERE " + ConversationColumns.whoColumn + "=" + CommonSettings.getInstance().getProfileC() + " and " + ConversationColumns.identifyColumn + "=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(identity)});

            // If a row exists, it is updated by its primary key. Otherwise a new row is inserted,
            // and its user id is derived from the identity by ChatUtils.parseImId.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(ConversationColumns.idColumn));
                ContentValues values = new ContentValues();
                values.put(ConversationColumns.isTopColumn, isTop ? ConversationColumns.isTopValue : 0);
                db.update(ConversationColumns.tableName, values, ConversationColumns.idColumn + "=?", new String[]{String.valueOf(id)});

            } else {
                ContentValues values = new ContentValues();
                values.put(ConversationColumns.isTopColumn, isTop ? ConversationColumns.isTopValue : 0);
                values.put(ConversationColumns.whoColumn, (CommonSettings.getInstance().getProfileC()));
                values.put(ConversationColumns.identifyColumn, identity);
                values.put(ConversationColumns.userIdColumn, ChatUtils.parseImId(identity));
                db.insert(ConversationColumns.tableName, null, values);
            }
            db.setTransactionSuccessful();
            // The cache is updated only after the transaction is marked successful, so a caught
            // SQLException leaves the cached flag unchanged.
            topCache.put(identity + CommonSettings.getInstance().getProfileC(), isTop);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDatabase(db);
        }
    }

    /**
     * Brings the current profile's rows in line with userIdList, and removes entries from the
     * caller's list as it goes. A null list does nothing. An empty list only clears the flags
     * through removeAllTopData2, while a non-empty list deletes every current-profile row whose
     * user id is not in it.
     */
    public void setConversationTopList(List<Long> userIdList) {
        DebugLog.debug(TAG, "setConversationTop(userIdList)");
        if (userIdList == null) {
            return;
        }
        if (userIdList.size() == 0) {
            removeAllTopData2();
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            db.beginTransaction();
            StringBuilder buffer = new StringBuilder();
            buffer.append(" SELECT * FROM ").append(ConversationColumns.tableName);
            String sql = buffer.toString();
            DebugLog.debug(TAG, "sql = " + sql);
            // Reads all rows and filters by profile in Java rather than in the WHERE clause.
            cursor = db.rawQuery(sql, null);
            long profileC = CommonSettings.getInstance().getProfileC();
            while (cursor.moveToNext()) {
                // Only rows written under the current profile count, matching the cache keys below.
                if (cursor.getLong(cursor.getColumnIndex(ConversationColumns.whoColumn)) != profileC) {
                    continue;
                }
                String identity = cursor.getString(cursor.getColumnIndex(ConversationColumns.identifyColumn));
                long userIdTemp = cursor.getLong(cursor.getColumnIndex(ConversationColumns.userIdColumn));
                String key = identity + profileC;

                // userIdTemp is boxed to Long, so remove(Object) runs and drops one matching
                // entry. For example, the list [5, 5] with an existing row for 5 keeps that row
                // and still inserts a second row for 5. A kept row's stored flag is not rewritten;
                // only the cache is set to true.
                if (userIdList.contains(userIdTemp)) {
                    userIdList.remove(userIdTemp);
                    topCache.put(key, true);
                } else {
                    // 当前用户不需要置顶
                    db.delete(ConversationColumns.tableName, ConversationColumns.idColumn + "=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ConversationColumns.idColumn)))});
                    topCache.remove(key);
                }
            }
            //插入剩下的 userId
            for (Long user : userIdList) {
                // Ids still in the list had no row, so each one gets a new pinned row, with its
                // identity derived by ChatUtils.toImId.
                String identity = String.valueOf(ChatUtils.toImId(user));
                ContentValues values = new ContentValues();
                values.put(ConversationColumns.isTopColumn, ConversationColumns.isTopValue);
                values.put(ConversationColumns.whoColumn, CommonSettings.getInstance().getProfileC());
                values.put(ConversationColumns.identifyColumn, identity);
                values.put(ConversationColumns.userIdColumn, user);
                db.insert(ConversationColumns.tableName, null, values);
                topCache.put(identity + CommonSettings.getInstance().getProfileC(), true);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDatabase(db);
        }
    }

    /**
     * Clears the pinned flag on every row of the current profile but keeps the rows.
     */
    private void removeAllTopData2() {
        DebugLog.debug(TAG, "removeAllTopData()");
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        // The cache is cleared for all profiles, not only the current one. Only the current
        // profile's keys are refilled, with false, in the loop below.
        topCache.clear();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            StringBuilder buffer = new StringBuilder();
            buffer.append(" SELECT * FROM ").append(ConversationColumns.tableName);
            String sql = buffer.toString();
            DebugLog.debug(TAG, "sql = " + sql);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Other profiles' rows keep their flags.
                if (cursor.getLong(cursor.getColumnIndex(ConversationColumns.whoColumn)) != CommonSettings.getInstance().getProfileC()) {
                    continue;
                }
                String identity = cursor.getString(cursor.getColumnIndex(ConversationColumns.identifyColumn));

                ContentValues values = new ContentValues();
                values.put(ConversationColumns.isTopColumn, 0);
                db.update(ConversationColumns.tableName, values, ConversationColumns.idColumn + "=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(ConversationColumns.idColumn)))});
                topCache.put(identity + CommonSettings.getInstance().getProfileC(), false);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDatabase(db);
        }
    }

    /**
     * Column names and values are public static fields that are not final, so any reassignment
     * changes every SQL statement built afterwards. isTopValue (1) is written for pinned and 0 for
     * unpinned.
     */
    public static class ConversationColumns {
        public static String tableName = "im_conversation_cfg";

        public static String idColumn = "id";

        public static String whoColumn = "im_who";

        public static String userIdColumn = "im_user_id";

        public static String identifyColumn = "im_identify";

        public static String isTopColumn = "im_is_top";
        public static String setColumn = "im_set";

        public static int isTopValue = 1;
    }
}
