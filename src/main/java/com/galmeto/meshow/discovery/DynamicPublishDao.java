/*
 * Keeps a local SQLite record of feed posts being published: the dynamic table holds one row per
 * post, and the dynamic_pic table holds one row per attached file, linked back to the post through
 * did. insertPublish writes a post with status 0 plus its file rows, and hands each file row id
 * back on the caller's objects. updatePicUrl later records a file's URL by that id, and
 * markPublished or updateStatus move the post's status. queryPendingItems and queryPicsByDynamicId
 * read rows back into DynamicPublishTask and PublishMedia objects. Each write that obtains a
 * handle runs inside one transaction and passes the handle to closeDatabase before returning.
 */
package com.galmeto.meshow.discovery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DynamicPublishDao extends DatabaseHelper {

    private static final String logTag = DynamicPublishDao.class.getSimpleName();

    /**
     * Post table; its ROW_ID value is what file rows store in did.
     */
    public static final String TB_NAME_DYNAMIC = "dynamic";
    /** ID (Primary Key, INTEGER) */
    private static final String ROW_ID = "id";

    public static final String TB_NAME_DYNAMIC_PIC = "dynamic_pic";
    /** id（本地数据库中的dynamic id） */
    private static final String DYNAMIC_ID = "did";


    public DynamicPublishDao(Context context) {
        // Database file "dynamic_publish" at schema version 1; onUpgrade does nothing, so raising
        // the version alters no tables.
        super(context, "dynamic_publish", null, 1);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase mDatabase) {
        try {
            StringBuilder sql = new StringBuilder();
            StringBuilder dynamicPicSQL = new StringBuilder();
            // Both tables and both indexes are created in one transaction; on SQLException the
            // catch only logs, and endTransaction without setTransactionSuccessful rolls
            // everything back.
            mDatabase.beginTransaction();
            // 第一个数据表
            // 创建表
            sql.append(" create table ").append(TB_NAME_DYNAMIC).append("(");
            // ID 本地数据库ID
            sql.append(" ").append(ROW_ID).append(" INTEGER PRIMARY KEY,");

            // normal
            sql.append(Dynamic_userid).append(",");
            // Columns get no declared type, which SQLite accepts; each cell keeps the type of the
            // value written through ContentValues.
            sql.append(Dynamic_newsid).append(",");
            sql.append(Dynamic_content).append(",");
            sql.append(Dynamic_topic).append(",");
            sql.append(Dynamic_newsType).append(",");
            sql.append(Dynamic_mediadur).append(",");
            sql.append(Dynamic_mediaurl).append(",");
            sql.append(Dynamic_mediatype).append(",");
            sql.append(Dynamic_MD5).append(",");
            sql.append(Dynamic_time).append(",");
            sql.append(Dynamic_status);
            sql.append(");");
            mDatabase.execSQL(sql.toString());

            // 表创建
            dynamicPicSQL.append(" create table ").append(TB_NAME_DYNAMIC_PIC).append("(");
            // ID 本地数据库ID
            dynamicPicSQL.append(" ").append(ROW_ID).append(" INTEGER PRIMARY KEY,");
            // normal
            dynamicPicSQL.append(DYNAMIC_PIC_PATH).append(",");
            dynamicPicSQL.append(DYNAMIC_URL).append(",");
            dynamicPicSQL.append(DYNAMIC_STATUS).append(",");
            // did is the last column, so it closes the statement instead of taking a comma.
            dynamicPicSQL.append(DYNAMIC_ID)
                    .append(");");

            DebugLog.debug(logTag, "sql =" + sql.toString());
            DebugLog.debug(logTag, "sql =" + dynamicPicSQL.toString());
            mDatabase.execSQL(dynamicPicSQL.toString());

            // 添加index
            mDatabase.execSQL("create index if not exists idx_dynamic on "+ TB_NAME_DYNAMIC +"("+Dynamic_userid+","+Dynamic_newsid+","+Dynamic_status+")");
            // The indexes cover the filters used below: dynamic by user, news id and status, and
            // dynamic_pic by did and status.
            mDatabase.execSQL("create index if not exists idx_dynamic_pic on "+TB_NAME_DYNAMIC_PIC+"("+DYNAMIC_ID+","+DYNAMIC_STATUS+")");
            // 提交事务更改
            mDatabase.setTransactionSuccessful();
        } catch (SQLException ex) {
            DebugLog.debug(logTag, "sql = error =" + ex.toString());

        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Left empty, so the version-1 schema is never migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase mDatabase, int oldVersion,
                          int newVersion) {

    }

    // 持久化保留
    public synchronized Long insertPublish(DynamicPublishTask item, List<PublishMedia> publishMediaList) {

        SQLiteDatabase mDatabase = getWritableDatabase();

        // Stays -1 when no database is available; SQLiteDatabase.insert also returns -1 when a row
        // cannot be inserted.
        Long rowId = -1l;

        if (mDatabase == null) {
            return rowId;
        }

        mDatabase.beginTransaction();

        try {
            // insert into dynamic
            ContentValues values = new ContentValues();
            values.put(Dynamic_content, item.dynamic.content);
            values.put(Dynamic_topic, item.dynamic.topic);
            values.put(Dynamic_mediatype, item.dynamic.type);
            values.put(Dynamic_newsType, item.dynamic.newsType);
            values.put(Dynamic_userid, item.dynamic.ownerId);
            values.put(Dynamic_time, item.createTime);
            // md5 is stored as its toString form and restored by appending into feedInfo.md5 when
            // read back.
            values.put(Dynamic_MD5, item.dynamic.md5.toString());
            values.put(Dynamic_status, 0);

            // Type 1 is the multi-file case with no single media URL; every other type stores
            // detail.name as mediaurl.
            if (item.dynamic.type != 1) {
                values.put(Dynamic_mediaurl, item.dynamic.detail.name);
            }
            // The post must be inserted first because its new row id is written into each file
            // row's did.
            rowId = mDatabase.insert(TB_NAME_DYNAMIC, ROW_ID, values);
            // insert into dynamic_pic 
            // 判断多媒体动态
            if (item.dynamic.type == 1) {
                DebugLog.debug("hsw","insert dynamic id=" + rowId + " width " + publishMediaList.size() + " file");
                //图片
                for (int i = 0; i < publishMediaList.size(); i++) {
                    ContentValues values1 = new ContentValues();
                    values1.put(DYNAMIC_PIC_PATH,publishMediaList.get(i).path);
                    values1.put(DYNAMIC_STATUS,0);
                    values1.put(DYNAMIC_ID,rowId);
                    Long picId = mDatabase.insert(TB_NAME_DYNAMIC_PIC,null,values1);
                    publishMediaList.get(i).duration = picId;
                }
            } else {
                DebugLog.debug("hsw","insert dynamic id=" + rowId + " width 1 file");
                // Non-type-1 posts get exactly one file row built from detail.name, and its row id
                // is kept in detail.lastLogin.
                ContentValues values1 = new ContentValues();
                values1.put(DYNAMIC_PIC_PATH, item.dynamic.detail.name);
                values1.put(DYNAMIC_STATUS, 0);
                values1.put(DYNAMIC_ID, rowId);
                Long picId = mDatabase.insert(TB_NAME_DYNAMIC_PIC, null, values1);
                item.dynamic.detail.lastLogin = picId;
                values.put(Dynamic_mediaurl,item.dynamic.detail.name);
            }
            // 提交事务更改
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            // A swallowed SQLException leaves the transaction unmarked, so endTransaction rolls
            // back both the post and file inserts.
            mDatabase.endTransaction();
        }

        closeDatabase(mDatabase);

        return rowId;
    }

    // 更新 pic fileUrl
    public synchronized boolean updatePicUrl(Long picId, String httpUrl) {

        // picId is a dynamic_pic row id handed out by insertPublish. Setting status 4 is what
        // queryPics reads back as isRemote. The result is true whenever no SQLException occurs,
        // even if no row matched, because the update count is not checked.
        boolean result = false;
        SQLiteDatabase mDatabase = getWritableDatabase();

        if (mDatabase == null) {
            return false;
        }

        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(DYNAMIC_URL, httpUrl);
            values.put(DYNAMIC_STATUS, 4);
            mDatabase.update(TB_NAME_DYNAMIC_PIC, values, ROW_ID + "=?", new String[]{String.valueOf(picId)});
            // 提交事务更改
            mDatabase.setTransactionSuccessful();
            result = true;
        } catch (SQLException e) {
            result = false;
        } finally {
            mDatabase.endTransaction();
        }

        closeDatabase(mDatabase);

        return result;
    }

    // 更新 状态为已发布
    public synchronized boolean markPublished(Long id, long newsId) {
        // Sets status 3 and stores the server news id. Status 3 is still among the statuses
        // queryPendingItems returns, and the stored newsid is what removeByNewsId looks up later.
        boolean result = false;
        SQLiteDatabase mDatabase = getWritableDatabase();

        if (mDatabase == null) {
            return false;
        }

        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(Dynamic_status, 3);
            values.put(Dynamic_newsid, newsId);

            mDatabase.update(TB_NAME_DYNAMIC, values, ROW_ID + "=?", new String[]{String.valueOf(id)});
            // 提交事务更改
            mDatabase.setTransactionSuccessful();
            result = true;
        } catch (SQLException e) {
            result = false;
        } finally {
            mDatabase.endTransaction();
        }
        closeDatabase(mDatabase);

        return result;
    }

    /**
     * Writes any status value to the post row; as with the other updates, true means only that no
     * SQLException occurred.
     */
    public synchronized boolean updateStatus(Long dyId, int status) {
        boolean result = false;
        SQLiteDatabase mDatabase = getWritableDatabase();

        if (mDatabase == null) {
            return false;
        }

        mDatabase.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(Dynamic_status, status);

            mDatabase.update(TB_NAME_DYNAMIC, values, ROW_ID + "=?", new String[]{String.valueOf(dyId)});
            // 提交事务更改
            mDatabase.setTransactionSuccessful();
            result = true;
        } catch (SQLException e) {
            result = false;
        } finally {
            mDatabase.endTransaction();
        }
        closeDatabase(mDatabase);

        return result;
    }

    /**
     * whereClause is raw SQL ANDed with the user filter, and rows come back newest first by row
     * id. Returns null when no database is available and an empty list when nothing matches.
     */
    private List<DynamicPublishTask> queryPublishItems(Long userId, String whereClause) {
        SQLiteDatabase mDatabase = getReadableDatabase();

        if (mDatabase == null) {
            return null;
        }

        List<DynamicPublishTask> lists = new ArrayList<DynamicPublishTask>();


        String selectSql = " SELECT * FROM " + TB_NAME_DYNAMIC + " WHERE " + whereClause
                + " and " + Dynamic_userid + " = " + userId
                + " order by id desc";

        Cursor cur = mDatabase.rawQuery(selectSql, null);

        // moveToFirst returns false on an empty result, so the loop body never runs and an empty
        // list is returned.
        for (boolean mMoveToFirst = cur.moveToFirst(); mMoveToFirst; mMoveToFirst = cur
                .moveToNext()) {

            DynamicPublishTask item = new DynamicPublishTask();

            FeedInfo feedInfo = new FeedInfo();
            feedInfo.type = getIntColumn(cur, Dynamic_mediatype);
            // ownerId comes from the argument rather than the cursor; the query already restricts
            // rows to that user.
            feedInfo.ownerId = userId;
            feedInfo.topic = getStringColumn(cur, Dynamic_topic);
            feedInfo.content = getStringColumn(cur, Dynamic_content);
            feedInfo.newsType = getIntColumn(cur, Dynamic_newsType);
            // timestamp is filled from the newsid column, which markPublished sets.
            feedInfo.timestamp = getLongColumn(cur, Dynamic_newsid);
            AccountInfo mediaInfo = new AccountInfo();
            mediaInfo.url = getStringColumn(cur, Dynamic_mediaurl);
            mediaInfo.duration = getIntColumn(cur, Dynamic_mediadur);
            feedInfo.detail = mediaInfo;

            feedInfo.md5.append(getStringColumn(cur, Dynamic_MD5));
            item.dynamic = feedInfo;
            // dynamicId is the post row id that updateStatus, markPublished, deleteDynamic and
            // queryPicsByDynamicId take.
            item.dynamicId = getLongColumn(cur, ROW_ID);
            item.status = getIntColumn(cur, Dynamic_status);
            item.createTime = getLongColumn(cur, Dynamic_time);
            lists.add(item);
        }
        cur.close();
        closeDatabase(mDatabase);
        return lists;
    }

    /**
     * Selects the user's posts whose status is 0, 3 or 5.
     */
    public synchronized List<DynamicPublishTask> queryPendingItems(Long userId) {
        return queryPublishItems(userId, "(" + Dynamic_status
                + "=0 or " +  Dynamic_status + " = 3 or " + Dynamic_status + " = 5)");
    }

    /**
     * Returns -1 when the cursor has no column of that name; with SELECT * this happens only for a
     * name absent from the table.
     */
    protected int getIntColumn(Cursor cursor, String columnName) {
        int value = -1;
        int column = cursor.getColumnIndex(columnName);

        if (column >= 0) {
            value = cursor.getInt(column);
        }

        return value;
    }

    protected long getLongColumn(Cursor cursor, String columnName) {
        long value = -1l;
        int column = cursor.getColumnIndex(columnName);

        if (column >= 0) {
            value = cursor.getLong(column);
        }

        return value;
    }

    /**
     * Returns null for an absent column, and also when the stored cell is null.
     */
    protected String getStringColumn(Cursor cursor, String columnName) {
        String value = null;
        int column = cursor.getColumnIndex(columnName);

        if (column >= 0) {
            value = cursor.getString(column);
        }

        return value;
    }

    public synchronized List<PublishMedia> queryPicsByDynamicId(Long dynamicId) {
        // Matches file rows whose did equals the post row id.
        String where = DYNAMIC_ID + "=" + dynamicId;
        return queryPics(where);
    }

    private List<PublishMedia> queryPics(String whereClause) {
        SQLiteDatabase mDatabase = getReadableDatabase();

        if (mDatabase == null) {
            return null;
        }

        List<PublishMedia> pics = new ArrayList<PublishMedia>();

        // The constant 1=1 lets an empty clause select every row while a non-empty one is appended
        // with "and".
        String selectSQL = "select * from " + TB_NAME_DYNAMIC_PIC + " where 1=1 " + (TextUtils.isEmpty(whereClause) ? "" : (" and " + whereClause));

        Cursor cur = mDatabase.rawQuery(selectSQL, null);
        for (boolean mMoveToFirst = cur.moveToFirst(); mMoveToFirst; mMoveToFirst = cur
                .moveToNext()) {
            PublishMedia item = new PublishMedia();
            item.path = getStringColumn(cur, DYNAMIC_PIC_PATH);
            item.url = getStringColumn(cur, DYNAMIC_URL);
            // duration receives the file row id, mirroring how insertPublish hands ids back, and
            // mediaId receives the owning post's row id.
            item.duration = getLongColumn(cur, ROW_ID);
            item.mediaId = getLongColumn(cur, DYNAMIC_ID);
            // Status 4 is the value updatePicUrl writes once a file has a URL.
            item.isRemote = getIntColumn(cur, DYNAMIC_STATUS) == 4;
            pics.add(item);
        }
        cur.close();
        closeDatabase(mDatabase);

        return pics;
    }

    /**
     * Deletes the newest of the user's posts carrying this news id, together with its file rows.
     * An empty match list makes get(0) throw, which the catch turns into false. A null list,
     * returned when no database is available, yields true without deleting anything.
     */
    public boolean removeByNewsId(Long mUserId, Long newsId) {
        boolean result = true;
        try {
            List<DynamicPublishTask> dyTaskList = this.queryPublishItems(mUserId, Dynamic_newsid + "=" + newsId);
            if (dyTaskList != null) {
                deleteDynamic(dyTaskList.get(0).dynamicId);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Removes the post row and every file row whose did equals dyId in one transaction, so either
     * both deletes apply or neither does.
     */
    public boolean deleteDynamic(Long dyId) {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return result;
        }
        try {
            db.beginTransaction();

            String deleteDyTableSQL = "delete from " + TB_NAME_DYNAMIC + " where " + ROW_ID + " = " + dyId;
            db.execSQL(deleteDyTableSQL);
            String deleteDyPicSQL = "delete from " + TB_NAME_DYNAMIC_PIC + " where " + DYNAMIC_ID + " = " + dyId;
            db.execSQL(deleteDyPicSQL);

            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
            // closeDatabase runs in finally, so the handle is passed back on success and on
            // failure alike.
            closeDatabase(db);
        }
        return result;
    }

    // 动态的数据库
    public static final String Dynamic_userid = "userid";
    public static final String Dynamic_newsid = "newsid";
    public static final String Dynamic_content = "content";
    public static final String Dynamic_topic = "topic";
    public static final String Dynamic_newsType = "newstype";
    public static final String Dynamic_mediadur = "mediaddur";
    public static final String Dynamic_mediaurl = "mediaurl";
    public static final String Dynamic_mediatype = "mediatype";
    public static final String Dynamic_MD5 = "md5";
    public static final String Dynamic_time = "time";
    /**
     * Same column name as DYNAMIC_STATUS, but this one belongs to the dynamic table.
     */
    public static final String Dynamic_status = "status";


    // 动态图片的数据库
    public static final String DYNAMIC_PIC_PATH = "path";
    public static final String DYNAMIC_URL = "url";
    /**
     * Status column of dynamic_pic; files start at 0 and updatePicUrl sets them to 4.
     */
    public static final String DYNAMIC_STATUS = "status";

}
