/*
 * Stores analytics events in one SQLite table and runs every read and write through a single
 * background TaskThread, each task doing its database work under lockObject and then calling its
 * optional listener outside the lock. A row is ready to send when batchSend is 1, or when
 * batchSend is 0 and it is more than 20 seconds old; queryEvents returns ready rows among the 100
 * newest and records the query time, which delete100OrderByTime then uses to remove that same set,
 * so the delete must be queued after the query. getSqlCount alone runs on the caller's thread.
 */
package com.galmeto.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAccessor {
    private String TAG = this.getClass().getSimpleName();
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private static volatile DBAccessor instance;
    private TaskThread taskThread;
    private Object lockObject;
    /**
     * Set by every queryData call and read by deletePhase; before any query it is 0, so the
     * threshold is -20000 and only batchSend=1 rows among the newest 100 get deleted.
     */
    private long lastQueryTime;

    /**
     * The database is opened here, once; no other method opens it again after closeDB.
     */
    private DBAccessor(Context context) {
        this.dbHelper = new DBHelper(context);
        openDB();
        lockObject = new Object();
    }

    /**
     * The class lock makes creation happen once; later calls ignore their context and return the
     * first instance.
     */
    public static DBAccessor getInstance(Context context) {
        synchronized (DBAccessor.class) {
            if (null == instance)
                instance = new DBAccessor(context);
        }
        return instance;
    }

    /**
     * Returns at once; the listener later receives the new row id, or -1 when the insert failed.
     */
    public void insertAnalyticsData(InsertListener insertListener, String eventType, String data, boolean batchSend) {
        getTaskThread().addTask(new InsertDataTask(insertListener, eventType, data, batchSend));
    }

    private long insertData(String eventType, String data, boolean batchSend) {
        ContentValues values = new ContentValues();
        values.put(DBConf.DB_EVENT_TYPE, eventType);
        values.put(DBConf.DB_DATA, data);
        //true立即发送，所以不需要批处理，设为0，false 默认需要批处理
        values.put(DBConf.DB_BATCHSEND, (batchSend ? 0 : 1));
        // Wall-clock milliseconds, compared by queryData and deletePhase against the 20-second
        // window.
        values.put(DBConf.DB_TIMESTAMP, System.currentTimeMillis());
        long id = db.insert(DBConf.DB_KK_ANALYTICS_TABLE_NAME, null, values);
        // SQLiteDatabase.insert reports failure by returning -1 instead of throwing.
        if (-1 == id) {
            Log.v(TAG, "insert analytics error >>>>>>" + id);
        } else {
            Log.v(TAG, "insert success id = >>>>>>" + id);
        }
        return id;
    }

    public interface InsertListener {
        void onInsert(long insertId);
    }

    public void deleteAnalyticsDataById(DeleteByIdListener deleteByIdListener, long id) {
        getTaskThread().addTask(new DeleteDataByIdTask(deleteByIdListener, id));
    }

    /**
     * The table name is written out here and in updateBatched, so it must stay equal to
     * DBConf.DB_KK_ANALYTICS_TABLE_NAME.
     */
    private void deleteDataById(long id) {
        db.execSQL("delete from kk_analytics where id=?", new Object[]{id});
    }

    public interface DeleteByIdListener {
        void onDeleteById();
    }

    /**
     * Removes, among the 100 newest rows by timestamp, those that the last queryData returned.
     * This holds only if no insert happens between the query and the delete.
     */
    public void delete100OrderByTime(DeletePhaseListener deletePhaseListener) {
        getTaskThread().addTask(new DeleteDataPhaseTask(deletePhaseListener));
    }

    private void deletePhase() {
        // Same condition queryData uses to pick rows, with lastQueryTime as the clock: with
        // lastQueryTime 100000, a batchSend=0 row stamped 79999 is deleted and one stamped 80000
        // stays, matching queryData, where 100000 - 80000 > 20000 is false.
        String sql = "DELETE FROM " + DBConf.DB_KK_ANALYTICS_TABLE_NAME + " " +
                "WHERE " + DBConf.DB_ID +
                " IN(SELECT " + DBConf.DB_ID + " FROM " + DBConf.DB_KK_ANALYTICS_TABLE_NAME +
                " ORDER BY " + DBConf.DB_TIMESTAMP + " DESC" +
                " LIMIT 100) AND (" + DBConf.DB_BATCHSEND + "=1 OR (" + DBConf.DB_BATCHSEND + "=0 AND " +
                DBConf.DB_TIMESTAMP + "<?))";
        db.execSQL(sql, new Object[]{lastQueryTime - 20 * 1000});
    }

    public interface DeletePhaseListener {
        void onDeletePhase();
    }

    public void updateEventBatchedStatus(UpdateBatchedListener updateBatchedListener, long id) {
        getTaskThread().addTask(new UpdateBatchedTask(updateBatchedListener, id));
    }

    private void updateBatched(long id) {
        // Setting batchSend to 1 makes the row ready for the next query regardless of its age.
        db.execSQL("update kk_analytics set batchSend=? where id=?", new Object[]{1, id});
    }


    public interface UpdateBatchedListener {
        void onUpdateBatched();
    }


    public void queryEvents(QueryEventsListener queryEventsListener) {
        getTaskThread().addTask(new QueryEventsTask(queryEventsListener));
    }

    /**
     * 查询最近100条
     */
    private JSONArray queryData() {
        // The subquery picks the ids of the 100 newest rows by timestamp; the outer select has no
        // ORDER BY, so rows come back in no promised order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + DBConf.DB_KK_ANALYTICS_TABLE_NAME + " " +
                "WHERE " + DBConf.DB_ID +
                " IN(SELECT " + DBConf.DB_ID + " FROM " + DBConf.DB_KK_ANALYTICS_TABLE_NAME +
                " ORDER BY " + DBConf.DB_TIMESTAMP + " DESC" +
                " LIMIT 100)", null);
        JSONArray jsonArray = new JSONArray();
        try {
            // On an empty table the cursor is already after last, and an empty array is returned.
            cursor.moveToFirst();
            long currentTime = System.currentTimeMillis();
            // Recorded before the scan, even when no row qualifies, so the following deletePhase
            // uses this same clock.
            lastQueryTime = currentTime;
            while (!cursor.isAfterLast()) {
                boolean isAdd = false;
                // A batchSend=0 row stamped 1000 is skipped by a query at 15000 (age 14000) and
                // included by one at 25000 (age 24000).
                if (getIntFromCursor(cursor, DBConf.DB_BATCHSEND) == 1) {
                    isAdd = true;
                } else if (getIntFromCursor(cursor, DBConf.DB_BATCHSEND) == 0
                        && (currentTime - getLongFromCursor(cursor, DBConf.DB_TIMESTAMP) > 20 * 1000)) {    //20s
                    isAdd = true;
                }
                String eventType = getStringFromCursor(cursor, DBConf.DB_EVENT_TYPE);
                if (isAdd) {
                    // Crash reports keep their data as a plain string under DATA with the event
                    // type; every other row's data must be a JSON object text, which gets the
                    // timestamp added.
                    if (eventType.equals(EventConst.EVENT_CRASH_REPORT)) {
                        JSONObject json = new JSONObject();
                        json.put(EventConst.EVENT_TYPE, getStringFromCursor(cursor, DBConf.DB_EVENT_TYPE));
                        json.put(EventConst.DATA, getStringFromCursor(cursor, DBConf.DB_DATA));
                        json.put(EventConst.TIME, getLongFromCursor(cursor, DBConf.DB_TIMESTAMP));
                        jsonArray.put(json);
                    } else {
                        JSONObject json = new JSONObject(getStringFromCursor(cursor, DBConf.DB_DATA));
                        json.put(EventConst.TIME, getLongFromCursor(cursor, DBConf.DB_TIMESTAMP));
                        jsonArray.put(json);
                    }
                }
                cursor.moveToNext();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonArray;
    }

    public interface QueryEventsListener {
        void onQueryEvents(JSONArray jsonArray);
    }

    public void queryEventById(QueryEventByIdListener queryEventByIdListener, long id) {
        getTaskThread().addTask(new QueryEventByIdTask(queryEventByIdListener, id));
    }

    /**
     * Unlike queryData there is no readiness filter and no crash report case, so every row's data
     * is parsed as JSON; id is the primary key, so at most one element results.
     */
    private JSONArray queryDataById(long id) {
        Cursor cursor = db.rawQuery("select * from " + DBConf.DB_KK_ANALYTICS_TABLE_NAME
                + " where " + DBConf.DB_ID + "=?", new String[]{String.valueOf(id)});
        JSONArray jsonArray = new JSONArray();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject json = new JSONObject(getStringFromCursor(cursor, DBConf.DB_DATA));
                json.put(EventConst.TIME, getLongFromCursor(cursor, DBConf.DB_TIMESTAMP));
                jsonArray.put(json);
                cursor.moveToNext();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonArray;
    }

    public interface QueryEventByIdListener {
        void onQueryEventById(JSONArray jsonArray);
    }

    /**
     * Runs on the caller's thread without lockObject, counts every row whatever its batchSend, and
     * returns 0 if the query throws.
     */
    public int getSqlCount() {
        int count = 0;
        try {
            String csql = " SELECT * FROM " + DBConf.DB_KK_ANALYTICS_TABLE_NAME + " order by " + DBConf.DB_TIMESTAMP + " desc";
            Cursor cur = db.rawQuery(csql, null);
            count = cur.getCount();
            cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Each helper returns -1, or null for text, when the column is absent from the cursor.
     */
    protected int getIntFromCursor(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        return columnIndex >= 0 ? cursor.getInt(columnIndex) : -1;
    }

    protected long getLongFromCursor(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        return columnIndex >= 0 ? cursor.getLong(columnIndex) : -1;
    }

    protected String getStringFromCursor(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    private void openDB() {
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Only closes an open handle; calling it twice does nothing more.
     */
    public void closeDB() {
        if (null != db)
            if (db.isOpen())
                db.close();
    }

    /**
     * Created lazily under the instance lock, so only one thread is ever created.
     */
    private synchronized TaskThread getTaskThread() {
        if (null == taskThread)
            taskThread = new TaskThread();
        return taskThread;
    }

    class InsertDataTask extends TaskThread.AbstractTask {
        private InsertListener listener;
        private String eventType;
        private String data;
        private int duration;
        private boolean sendNow;

        /**
         * sendNow is passed as insertData's batchSend argument, so true stores batchSend 0.
         */
        public InsertDataTask(InsertListener listener, String eventType, String data, boolean sendNow) {
            this.listener = listener;
            this.eventType = eventType;
            this.data = data;
            this.sendNow = sendNow;
        }

        @Override
        public void doInBackGround() {
            long id;
            synchronized (lockObject) {
                // The id is captured under the lock and the listener is called after releasing it,
                // as in every task below.
                id = insertData(eventType, data, sendNow);
            }
            if (null != listener)
                listener.onInsert(id);
        }
    }

    class DeleteDataByIdTask extends TaskThread.AbstractTask {
        private DeleteByIdListener listener;
        private long id;

        public DeleteDataByIdTask(DeleteByIdListener listener, long id) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        public void doInBackGround() {
            synchronized (lockObject) {
                // Deleting an id that no longer exists changes nothing, and the listener is still
                // called.
                deleteDataById(id);
            }
            if (null != listener)
                listener.onDeleteById();
        }
    }

    class DeleteDataPhaseTask extends TaskThread.AbstractTask {
        private DeletePhaseListener listener;

        public DeleteDataPhaseTask(DeletePhaseListener listener) {
            this.listener = listener;
        }

        @Override
        public void doInBackGround() {
            synchronized (lockObject) {
                deletePhase();
            }
            if (null != listener)
                listener.onDeletePhase();
        }
    }

    class UpdateBatchedTask extends TaskThread.AbstractTask {
        private UpdateBatchedListener listener;
        private long id;

        public UpdateBatchedTask(UpdateBatchedListener listener, long id) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        public void doInBackGround() {
            synchronized (lockObject) {
                updateBatched(id);
            }
            if (null != listener)
                listener.onUpdateBatched();
        }
    }

    class QueryEventsTask extends TaskThread.AbstractTask {
        private QueryEventsListener listener;

        public QueryEventsTask(QueryEventsListener listener) {
            this.listener = listener;
        }

        @Override
        public void doInBackGround() {
            // queryData returns an array, empty when nothing is ready, so the listener never
            // receives this null.
            JSONArray jsonArray = null;
            synchronized (lockObject) {
                jsonArray = queryData();
            }
            if (null != listener)
                listener.onQueryEvents(jsonArray);
        }
    }

    class QueryEventByIdTask extends TaskThread.AbstractTask {
        private QueryEventByIdListener listener;
        private long id;

        public QueryEventByIdTask(QueryEventByIdListener listener, long id) {
            this.listener = listener;
            this.id = id;
        }

        @Override
        public void doInBackGround() {
            JSONArray jsonArray = null;
            synchronized (lockObject) {
                jsonArray = queryDataById(id);
            }
            if (null != listener)
                listener.onQueryEventById(jsonArray);
        }
    }
}
