/*
 * Opens and creates the single analytics table used by DBAccessor, versioned by
 * AnalyticsConfig.DB_VERSION.
 */
package com.galmeto.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeto.analytics.AnalyticsConfig;
import com.galmeto.analytics.utils.Log;

public class DBHelper extends SQLiteOpenHelper {
    private String TAG = getClass().getSimpleName();

    public DBHelper(Context context) {
        super(context, DBConf.DB_NAME, null, AnalyticsConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // batchSend defaults to 1, ready for batching, and timeStamp to the SQL current time,
            // but DBAccessor.insertData always supplies both, the timestamp as epoch milliseconds.
            // Failures are printed and leave no table.
            String sql = "create table if not exists "
                    + DBConf.DB_KK_ANALYTICS_TABLE_NAME + "(" +
                    DBConf.DB_ID + " INTEGER primary key autoincrement," +
                    DBConf.DB_EVENT_TYPE + " TEXT," +
                    DBConf.DB_DATA + " TEXT," +
                    DBConf.DB_BATCHSEND + " INTEGER DEFAULT 1," +
                    DBConf.DB_TIMESTAMP + " TimeStamp NOT NULL DEFAULT CURRENT_TIMESTAMP);";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change only logs the two numbers; the existing table and rows are kept as they
        // are.
        Log.v(TAG, "===============>>newVersion" + newVersion + "|oldVersion" + oldVersion);
    }
}
