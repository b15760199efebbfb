/*
 * Keeps a SQLite table of scores per user, group, action type and tag, and ranks tags by them.
 * Each row holds a seeded default_score, a click score, a last_action flag and a timestamp.
 * saveDefaultScores seeds defaults, addScore raises score by one subject to a ScoreRule window,
 * and decayScores lowers score as time passes. These three run on BackgroundExecutor inside a lock
 * on the class, so their read-then-update steps do not interleave. loadScores reads on the
 * caller's thread and returns tags ordered by default_score plus score, highest first.
 */
package com.galmeto.kkcommon.useraction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionStatisticsDb extends DatabaseHelper {
    private static final String TAG = ActionStatisticsDb.class.getSimpleName();
    /**
     * Filled on the first getInstance call from InstanceHolder; the holder's static initializer
     * runs once, so every caller ends up with the same object.
     */
    static ActionStatisticsDb instance;
    long hourMillis = 3600 * 1000;
    /**
     * 86,400,000 ms; daily ScoreRule windows, getDayStart and the day-based decay step are
     * measured in it.
     */
    long dayMillis = 24 * hourMillis;

    public ActionStatisticsDb() {
        // Schema version 2; a device still holding version 1 goes through onUpgrade.
        super(KKCommonApplication.getInstance(), "user_action_statistics", null, 2);
    }

    static class InstanceHolder {
        static ActionStatisticsDb instance = new ActionStatisticsDb();
    }

    /**
     * The unsynchronized check only copies a reference; the object itself is created by the class
     * initialization of InstanceHolder, which the JVM performs once even under concurrent first
     * calls.
     */
    public static ActionStatisticsDb getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sb = new StringBuilder();
            db.beginTransaction();
            // Only id has a type; as INTEGER PRIMARY KEY it aliases the rowid, so inserts that
            // omit it get a fresh key. The other columns are untyped, so SQLite stores each value
            // as bound.
            sb.append(" create table ").append("user_action_sta").append("(").append("id")
                    .append("  INTEGER PRIMARY KEY,").append("user_id").append(",")
                    .append("group_id").append(",").append("tag1").append(",")
                    .append("default_score").append(",").append("score").append(",")
                    .append("user_action").append(",").append("last_action").append(",")
                    .append("timestamp").append(");");
            db.execSQL(sb.toString());
            DebugLog.debug(TAG, "sql =" + sb.toString());
            // The index covers the four columns that every per-tag lookup and update in this class
            // filters on.
            db.execSQL(
                    "create index if not exists idx_user_action_sta on user_action_sta(user_id,group_id,tag1,user_action)");
            // Reached only when both statements succeed; on SQLException the finally block ends
            // the transaction unmarked, so neither table nor index is kept and the error is only
            // logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            DebugLog.debug(TAG, "sql = error =" + e.toString());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }

        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        DebugLog.debug("hsw", "dblog- " + oldVersion + "," + currentVersion);
        // Only an upgrade from version 1 is handled; any other old version leaves the table
        // untouched.
        if (oldVersion == 1) {
            // A condition that is never true returns no rows but still exposes the column names,
            // which is enough to test for last_action.
            Cursor cursor =
                    db.rawQuery("select * from user_action_sta where 1=2", null);
            if (cursor.getColumnIndex("last_action") == -1) {
                db.execSQL("alter table user_action_sta add last_action");
            }
            cursor.close();
        }
    }

    /**
     * Used only by addScore, inside its class lock, to create a missing row. If the row for the
     * four keys exists, only default_score and timestamp change, and only when the default
     * differs. addScore passes defaultScore 0 and newScore 1, so a first click yields score 1 and
     * last_action 1.
     */
    private void upsertAction(long userId, int groupId, int actionType, String tag1, int defaultScore, int newScore) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from user_action_sta where group_id="
                    + groupId + " and user_id=" + userId + " and user_action=" + actionType + " and tag1=?", new String[]{tag1});
            if (cursor.moveToFirst()) {//如果有当前这条数据
                int oldDefaultScore = cursor.getInt(cursor.getColumnIndex("default_score"));
                if (defaultScore != oldDefaultScore) {
                    db.beginTransaction();
                    try {
                        db.execSQL("update user_action_sta SET default_score="
                                + defaultScore
                                + ",timestamp=" + System.currentTimeMillis()
                                + " where group_id=" + groupId
                                + " and user_id=" + userId
                                + " and user_action=" + actionType
                                + " and tag1=?", new Object[]{tag1});

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        DebugLog.debug("hsw", "sql error=" + e.toString());

                    } finally {
                        if (db != null && db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                }

                cursor.close();

            } else {
                cursor.close();
                db.beginTransaction();
                try {
                    ContentValues newValues = new ContentValues();
                    newValues.put("group_id", groupId);
                    newValues.put("user_action", actionType);
                    newValues.put("user_id", userId);
                    newValues.put("default_score", defaultScore);
                    newValues.put("score", newScore);
                    newValues.put("tag1", tag1);
                    // last_action 1 marks the row as already counted in the current window, so
                    // addScore's day and hour rules skip further clicks until the window passes; 0
                    // lets the next click count.
                    if (newScore == 1)
                        newValues.put("last_action", 1);
                    else
                        newValues.put("last_action", 0);
                    newValues.put("timestamp", System.currentTimeMillis());
                    // id is left out so SQLite assigns the next rowid; the second argument is the
                    // null-column hack, used only for empty values.
                    db.insert("user_action_sta", "id", newValues);

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    DebugLog.debug("hsw", "sql error=" + e.toString());

                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
            closeDatabase(db);
        }

    }

    /**
     * 保存默认的属性分
     */
    public void saveDefaultScores(long userId, int groupId, int actionType,
                                  final Map<String, Integer> tagScore) {
        // The caller returns at once and the map is read later on the executor thread, so changes
        // the caller makes to tagScore afterwards can still show up in what is stored.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Shares this lock with addScore and decayScores, so a lookup and the update that
                // depends on it are not split by another writer.
                synchronized (ActionStatisticsDb.class) {

                    Iterator<String> iterator = tagScore.keySet().iterator();
                    Cursor cursor = null;
                    String tag1;
                    int defaultScore;
                    SQLiteDatabase db = getWritableDatabase();
                    try {
                        // All tags go in one transaction: any exception, even from a single tag,
                        // is swallowed and rolls back every row of the batch.
                        db.beginTransaction();
                        while (iterator.hasNext()) {
                            tag1 = iterator.next();
                            // Unboxing a null map value throws NullPointerException, which ends
                            // the loop and rolls back the whole batch.
                            defaultScore = tagScore.get(tag1);
                            cursor = db.rawQuery("select * from user_action_sta where group_id="
                                    + groupId + " and user_id=" + userId + " and user_action="
                                    + actionType + " and tag1=?", new String[]{tag1});
                            try {
                                if (cursor.moveToFirst()) {//如果有当前这条数据
                                    int oldDefaultScore =
                                            cursor.getInt(cursor.getColumnIndex("default_score"));
                                    // An unchanged default is skipped, so re-saving the same map
                                    // does not move timestamps, which the decay and window rules
                                    // read.
                                    if (defaultScore != oldDefaultScore) {
                                        db.execSQL("update user_action_sta SET default_score="
                                                + defaultScore
                                                + ",timestamp=" + System.currentTimeMillis()
                                                + " where group_id=" + groupId
                                                + " and user_id=" + userId
                                                + " and user_action=" + actionType
                                                + " and tag1=?", new Object[]{tag1});
                                    }
                                } else {
                                    ContentValues newValues = new ContentValues();
                                    newValues.put("group_id", groupId);
                                    newValues.put("user_action", actionType);
                                    newValues.put("user_id", userId);
                                    newValues.put("default_score", defaultScore);
                                    // New rows start with no clicks; last_action is left unset
                                    // here, unlike rows created through addScore.
                                    newValues.put("score", 0);
                                    newValues.put("tag1", tag1);
                                    newValues.put("timestamp", System.currentTimeMillis());
                                    db.insert("user_action_sta", "id", newValues);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        if (db != null && db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                    closeDatabase(db);
                }
            }
        });
    }

    /**
     * 用户选中一个标签后，更新用户响应属性一个点击分
     */
    public void addScore(long userId, int groupId, int actionType, String tag, ScoreRule score2) {

        // Queued on the executor, so the increment happens after this call returns. Type 3 counts
        // at most once per window of multiplier days, type 2 once per window of multiplier hours,
        // any other type on every call; a missing row is created by upsertAction with score 1.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ActionStatisticsDb.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (db != null) {
                        String tag1 = tag;
                        int oldScore = 0;
                        int lastAction = 0;
                        Cursor cursor = db.rawQuery("select * from user_action_sta where group_id="
                                + groupId + " and user_id=" + userId + " and user_action="
                                + actionType + " and tag1=?", new String[]{tag1});
                        try {
                            if (cursor.moveToFirst()) {
                                String text = "user statistics plus";
                                long time = System.currentTimeMillis();
                                oldScore = cursor.getInt(cursor.getColumnIndex("score"));
                                lastAction = cursor.getInt(cursor.getColumnIndex("last_action"));
                                DebugLog.debug("hsw", text + " oldScore = " + oldScore);
                                long oldTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                // Example with multiplier 1: a click counted at 10:00 on day D;
                                // another at 23:00 is 23 h past the day start, under 24 h, so
                                // nothing changes; one at 00:30 on D+1 is 24.5 h past and adds a
                                // point.
                                if (score2.type == 3) {
                                    long oldDayTime = getDayStart(oldTime);
                                    // A last_action other than 1, such as the 2 that decayScores
                                    // writes, lets the click count at once.
                                    if (lastAction != 1 || (time - oldDayTime >= dayMillis * score2.multiplier)) {
                                        db.beginTransaction();
                                        try {
                                            // The timestamp moves to now, so the next window is
                                            // measured from the day of this counted click.
                                            db.execSQL("update user_action_sta SET "
                                                    + "score=" + (oldScore + 1)
                                                    + ",timestamp=" + System.currentTimeMillis() + ",last_action=1" + " where group_id=" + groupId
                                                    + " and user_id=" + userId
                                                    + " and user_action=" + actionType
                                                    + " and tag1=?", new Object[]{tag1});
                                            db.setTransactionSuccessful();
                                        } catch (Exception e) {
                                        } finally {
                                            if (db != null && db.inTransaction()) {
                                                db.endTransaction();
                                            }
                                        }
                                    }
                                } else if (score2.type == 2) {
                                    long oldHourTime = getHourStart(oldTime);
                                    // Example with multiplier 2: last counted at 14:20, hour start
                                    // 14:00; a click at 15:59 is 1 h 59 min later and skipped, one
                                    // at 16:00 reaches 2 h and counts.
                                    if (lastAction != 1 || (time - oldHourTime >= hourMillis * score2.multiplier)) {
                                        db.beginTransaction();
                                        try {
                                            db.execSQL("update user_action_sta SET "
                                                    + "score="
                                                    + (oldScore + 1)
                                                    + ",timestamp=" + System.currentTimeMillis() + ",last_action=1" + " where group_id=" + groupId
                                                    + " and user_id=" + userId
                                                    + " and user_action=" + actionType
                                                    + " and tag1=?", new Object[]{tag1});
                                            db.setTransactionSuccessful();
                                        } catch (Exception e) {
                                        } finally {
                                            if (db != null && db.inTransaction()) {
                                                db.endTransaction();
                                            }
                                        }
                                    }
                                } else {
                                    db.beginTransaction();
                                    try {
                                        // Other rule types add a point on every call and leave
                                        // last_action as it was.
                                        db.execSQL("update user_action_sta SET "
                                                + "score=" + (oldScore + 1)
                                                + ",timestamp=" + System.currentTimeMillis() + " where group_id=" + groupId
                                                + " and user_id=" + userId
                                                + " and user_action=" + actionType
                                                + " and tag1=?", new Object[]{tag1});
                                        db.setTransactionSuccessful();
                                    } catch (Exception e) {
                                        DebugLog.debug("hsw", "sql error=" + e.toString());
                                    } finally {
                                        if (db != null && db.inTransaction()) {
                                            db.endTransaction();
                                        }
                                    }
                                }
                            } else {//如果库里不存在，就插入一条数据
                                upsertAction(userId, groupId, actionType, tag1, 0, 1);
                            }
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    public long getDayStart(long time) {
        // The day start is the local midnight in UTC+8. For example, time = 2·dayMillis
        // + 1h gives 2·dayMillis − 8h.
        return time - ((time + 8 * hourMillis) % dayMillis);
    }

    /**
     * Truncates to the start of the hour: a time 5 h 20 min after the epoch becomes 5 h.
     */
    public long getHourStart(long time) {
        return time - (time % hourMillis);
    }

    /**
     * 加载属性分最高的属性id
     */
    public Map<String, Integer> loadScores(long userId, int groupId, int actionType, ScoreRule score2) {
        Map<String, Integer> scoreMap = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor =
                    db.rawQuery("select tag1,default_score+score total from user_action_sta where group_id="
                            + groupId + " and user_id=" + userId + " and user_action=" + actionType + " order by total desc", null);
            // Insertion order keeps the descending SQL order, so the first entry has the highest
            // total. If two rows share a tag1, the later, lower total replaces the value while the
            // key keeps its first position.
            scoreMap = new LinkedHashMap<>();
            int score;
            // An exception while reading is swallowed and the map returned holds the rows read so
            // far.
            try {
                while (cursor.moveToNext()) {
                    score = cursor.getInt(cursor.getColumnIndex("total"));
                    DebugLog.debug("hsw", "statistics score=" + score);
                    scoreMap.put(cursor.getString(
                            cursor.getColumnIndex("tag1")), score);
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }

        }

        return scoreMap;
    }

    /**
     * 衰减功能，读取时衰减
     */
    public void decayScores(int groupId, int actionType, ScoreRule score2) {
        // Queued on the executor and applied to rows of every user in the group and action type,
        // as the query has no user filter. Rows with score 0 are skipped; type 3 and type 2 rows
        // decay only once their window of multiplier days or hours has passed.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ActionStatisticsDb.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (db != null) {
                        Cursor cursor =
                                db.rawQuery("select * from user_action_sta where group_id="
                                        + groupId + " and user_action=" + actionType + " order by timestamp desc", null);
                        try {
                            // One outer transaction wraps the loop; any exception is swallowed and
                            // the finally block ends it unmarked, undoing every row's change.
                            db.beginTransaction();
                            while (cursor.moveToNext()) {
                                long oldTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                                int oldScore = cursor.getInt(cursor.getColumnIndex("score"));
                                String tag1 = cursor.getString(
                                        cursor.getColumnIndex("tag1"));
                                long user_id = cursor.getLong(cursor.getColumnIndex("user_id"));
                                if (oldScore != 0) {
                                    if (score2.type == 3) {
                                        long time = System.currentTimeMillis();
                                        long oldDayTime = getDayStart(oldTime);
                                        if (time - oldDayTime >= dayMillis * score2.multiplier) {
                                            // One point for reaching the window plus one per
                                            // further full day. Example with multiplier 1 and a
                                            // day start 3.5 days ago: (3.5 d − 1 d) / 1 d = 2 in
                                            // integer division, plus 1 gives 3, so a score of 5
                                            // becomes 2.
                                            long newScore = (time - oldDayTime - dayMillis * score2.multiplier) / dayMillis + 1;
                                            // Backdated by multiplier − 1 days so further decay
                                            // comes at each next day boundary. Example with
                                            // multiplier 3: the stamp is now − 2 d, and the
                                            // condition holds again once now passes that stamp's
                                            // day start plus 3 d, the next boundary.
                                            long times = System.currentTimeMillis() - dayMillis * (score2.multiplier - 1);
                                            db.execSQL("update user_action_sta SET "
                                                    + "score=" + ((oldScore - newScore) > 0 ? (oldScore - newScore) : 0) + ","
                                                    + "timestamp" + "=" + times + ","
                                                    + "last_action" + "=" + 2
                                                    + " where " + "group_id" + "=" + groupId
                                                    + " and " + "user_id" + "=" + user_id
                                                    + " and " + "user_action" + "=" + actionType
                                                    + " and " + "tag1" + "=?", new Object[]{tag1});
                                        }
                                    } else if (score2.type == 2) {
                                        long time = System.currentTimeMillis();
                                        long oldHourTime = getHourStart(oldTime);
                                        if (time - oldHourTime >= hourMillis * score2.multiplier) {
                                            // Same count in hours: multiplier 1 and an hour start
                                            // 3.5 h ago gives (3.5 − 1) / 1 = 2, plus 1, so three
                                            // points are taken.
                                            long newScore = (time - oldHourTime - hourMillis * score2.multiplier) / hourMillis + 1;
                                            db.beginTransaction();
                                            try {
                                                long times = System.currentTimeMillis() - hourMillis * (score2.multiplier - 1);
                                                db.execSQL("update user_action_sta SET "
                                                        + "score=" + ((oldScore - newScore) > 0 ? (oldScore - newScore) : 0) + ","
                                                        + "timestamp" + "=" + times + ","
                                                        + "last_action" + "=" + 2
                                                        + " where " + "group_id" + "=" + groupId
                                                        + " and " + "user_id" + "=" + user_id
                                                        + " and " + "user_action" + "=" + actionType
                                                        + " and " + "tag1" + "=?", new Object[]{tag1});
                                                db.setTransactionSuccessful();
                                            } finally {
                                                db.endTransaction();
                                            }
                                        }
                                    } else {
                                        // Subtracts one per call without touching timestamp or
                                        // last_action; a row at 1 drops to 0 and is then skipped
                                        // by the check above.
                                        db.execSQL("update user_action_sta SET "
                                                + "score=" + (oldScore - 1)
                                                + " where group_id=" + groupId
                                                + " and user_id=" + user_id
                                                + " and user_action=" + actionType
                                                + " and tag1=?", new Object[]{tag1});
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                        } finally {
                            cursor.close();
                            if (db != null && db.inTransaction()) {
                                db.endTransaction();
                            }
                        }
                        closeDatabase(db);
                    }

                }
            }
        });
    }

}
