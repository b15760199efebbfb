/*
 * Reference-counts the database handed out by SQLiteOpenHelper: each get*Database call increments
 * a counter, and each closeDatabase decrements it and closes the connection only at zero. Every
 * non-null get must be paired with exactly one closeDatabase; for example, two overlapping users
 * raise the count to 2, and the first close leaves the database open.
 */
package com.galmeto.kkcommon.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseHelper extends SQLiteOpenHelper{
    private AtomicInteger openCount = new AtomicInteger();
    SQLiteDatabase database;

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if(openCount.incrementAndGet() >= 1) {
            database = super.getWritableDatabase();
            if(database == null){
                // A null result is not counted, so a caller that gets null must not call
                // closeDatabase.
                openCount.decrementAndGet();
            }
        }
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        if(openCount.incrementAndGet() >= 1) {
            database = super.getReadableDatabase();
            if(database == null){
                openCount.decrementAndGet();
            }
        }
        return database;
    }

    public synchronized void closeDatabase(SQLiteDatabase database){
        if(openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
