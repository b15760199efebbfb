package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;

import java.util.ArrayList;

public class MessageDatabase2 extends MessageDatabase {
    private static final String TAG5 = MessageDatabase2.class.getSimpleName();
    private static MessageDatabase2 sInstance;

    public static MessageDatabase2 getInstance() {
        if (sInstance == null) {
            sInstance = new MessageDatabase2(KKCommonApplication.getInstance());
        }
        return sInstance;
    }

    public boolean hasType(int[] types) {

        boolean hasType = false;
        try {
            SQLiteDatabase db = getReadableDatabase();

            StringBuilder s = new StringBuilder();
            for (int i = 0; i < types.length; i++) {
                s.append(types[i]).append(",");
            }
            CharSequence type = s.subSequence(0, s.length() - 1);

            Cursor cur = db.rawQuery(" SELECT * FROM " + tableName
                    + " WHERE type in (" + type.toString() + ")", null);
            hasType = cur.moveToFirst();
            cur.close();

            closeDatabase(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasType;
    }

    public void clearMessages() {

        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(" delete FROM " + tableName);
    }

    public MessageDatabase2(Context context) {
        super(context);
        this.tableName = "message_sheet";
    }

    @Override
    protected void createTable(SQLiteDatabase db) {

        try {
            StringBuilder sql;

            sql = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ").append("message_sheet")
                    .append(" (")
                    .append("account_userid INTEGER(64),")
                    .append("msg_id INTEGER(64),").append("thumb TEXT,")
                    .append("title TEXT,").append("content TEXT,")
                    .append("time INTEGER(64),").append("type INTEGER,")
                    .append("user_id INTEGER(64),")
                    .append("new_count INTEGER,")
                    .append("group_id INTEGER(64),")
                    .append("user_data INTEGER,")
                    .append("user_text TEXT")
                    .append(");");
            DebugLog.debug(TAG5, "sql =" + sql);
            db.execSQL(sql.toString());

            sql = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append("msg_dynamic")
                    .append(" (")
                    .append("account_userid INTEGER(64),")
                    .append("msg_id INTEGER(64),").append("thumb TEXT,")
                    .append("title TEXT,").append("content TEXT,")
                    .append("time INTEGER(64),").append("type INTEGER,")
                    .append("read_flag INTEGER,")
                    .append("user_id INTEGER(64),").append("sex INTEGER,")
                    .append("dynamic_id INTEGER(64),")
                    .append("unread_count INTEGER,")
                    .append("target INTEGER(64),")
                    .append("user_data INTEGER,")
                    .append("user_text TEXT").append(");");
            DebugLog.debug(TAG5, "sql =" + sql);
            db.execSQL(sql.toString());

            sql = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append("msg_eventnote")
                    .append(" (")
                    .append("account_userid INTEGER(64),")
                    .append("msg_id INTEGER(64),").append("thumb TEXT,")
                    .append("title TEXT,").append("content TEXT,")
                    .append("time INTEGER(64),").append("type INTEGER,")
                    .append("read_flag INTEGER,").append("url TEXT,")
                    .append("unread_count INTEGER,")
                    .append("user_data INTEGER,")
                    .append("user_text TEXT").append(");");
            DebugLog.debug(TAG5, "sql =" + sql);
            db.execSQL(sql.toString());

            sql = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append("msg_secretary")
                    .append(" (")
                    .append("account_userid INTEGER(64),")
                    .append("msg_id INTEGER(64),").append("thumb TEXT,")
                    .append("title TEXT,").append("content TEXT,")
                    .append("time INTEGER(64),").append("type INTEGER,")
                    .append("read_flag INTEGER,")
                    .append("user_id INTEGER(64),").append("sex INTEGER,")
                    .append("unread_count INTEGER,")
                    .append("user_data INTEGER,")
                    .append("user_text TEXT").append(");");
            DebugLog.debug(TAG5, "sql =" + sql);
            db.execSQL(sql.toString());

            sql = new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append("msg_system")
                    .append(" (")
                    .append("account_userid INTEGER(64),")
                    .append("msg_id INTEGER(64),").append("thumb TEXT,")
                    .append("title TEXT,").append("content TEXT,")
                    .append("time INTEGER(64),").append("type INTEGER,")
                    .append("read_flag INTEGER,").append("large_image TEXT,")
                    .append("unread_count INTEGER,")
                    .append("user_data INTEGER,")
                    .append("user_text TEXT").append(");");
            DebugLog.debug(TAG5, "sql =" + sql);
            db.execSQL(sql.toString());
        } catch (SQLException e) {
            DebugLog.debug(TAG5, e.toString());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected ArrayList<BaseItem> queryMessages(long accountId, long aTime,
                                                int limit) {
        ArrayList<BaseItem> localMessages = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            DebugLog.error(TAG5,
                    "load local message but getReadableDatabase null");
        } else {
            localMessages = new ArrayList<BaseItem>();
            Cursor cur = db.rawQuery("SELECT 1 o,* FROM " + tableName
                    + " WHERE account_userid = " + accountId + " and time < "
                    + aTime + " and type<>12 limit 0," + limit, null);
            for (boolean iterator = cur.moveToFirst(); iterator; iterator = cur
                    .moveToNext()) {
                MsgSheet msg = new MsgSheet();

                msg.refId = getLongColumn(cur, "account_userid");
                msg.sourceId = getLongColumn(cur, "msg_id");
                msg.title = getStringColumn(cur, "thumb");
                msg.subtitle = getStringColumn(cur, "title");
                msg.icon = getStringColumn(cur, "content");
                msg.startTime = getLongColumn(cur, "time");
                msg.kind = getIntColumn(cur, "type");
                msg.sheetType = getIntColumn(cur, "new_count");
                msg.version2 = getLongColumn(cur, "user_id");
                msg.sheetId = getLongColumn(cur, "group_id");
                msg.level = getIntColumn(cur, "user_data");
                msg.label = getStringColumn(cur, "user_text");

                localMessages.add(msg);
            }

            cur.close();

            closeDatabase(db);
        }
        return localMessages;
    }

    @Override
    protected boolean deleteAccountMessages(long accountId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }

        int totalNum = 0;

        db.beginTransaction();

        try {
            totalNum = db
                    .delete(tableName, "account_userid=? and type=?",
                            new String[]{String.valueOf(accountId),
                                    String.valueOf(1)});
            db.setTransactionSuccessful();
        } catch (SQLiteException twt) {
            twt.printStackTrace();
        } finally {
            db.endTransaction();
        }
        closeDatabase(db);

        if (totalNum > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteMessage(long messageId, long ref) {
        return false;
    }

    @Override
    protected boolean saveMessages(ArrayList<BaseItem> messages) {
        DebugLog.verbose(TAG5, "updateMessages");

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }

        boolean saved;
        db.beginTransaction();
        try {
            for (BaseItem item : messages) {
                if (item instanceof MsgSheet) {
                    MsgSheet msg = (MsgSheet) item;
                    ContentValues values = new ContentValues();
                    values.put("account_userid", msg.refId);
                    values.put("msg_id", msg.sourceId);
                    values.put("time", msg.startTime);
                    values.put("type", msg.kind);
                    values.put("user_id", msg.version2);
                    values.put("user_data", msg.level);

                    int num = 0;
                    switch (item.kind) {
                        case 1:
                            values.put("thumb", msg.title);
                            values.put("content", msg.icon);
                            values.put("title", msg.subtitle);
                            values.put("new_count", msg.sheetType);
                            values.put("user_text", msg.label);
                            num = db.update(tableName, values,
                                    "account_userid=? and type=? and user_id=?",
                                    new String[]{String.valueOf(msg.refId),
                                            String.valueOf(msg.kind),
                                            String.valueOf(msg.version2)});
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 9:
                            values.put("thumb", msg.title);
                            values.put("content", msg.icon);
                            values.put("title", msg.subtitle);
                            values.put("new_count", msg.sheetType);
                            values.put("user_text", msg.label);
                            num = db.update(tableName, values,
                                    "account_userid=? and type=?",
                                    new String[]{String.valueOf(msg.refId),
                                            String.valueOf(msg.kind)});
                            break;
                    }

                    if (num <= 0) {
                        db.insert(tableName, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
            saved = true;
        } catch (SQLException twt) {
            saved = false;
        } finally {
            db.endTransaction();
        }
        closeDatabase(db);
        return saved;
    }

    private void submitNewCountUpdate(long accountId, int type, long groupId) {
        taskQueue.enqueue(new NewCountTask(accountId, type, groupId));
    }

    private boolean updateNewCount(long accountId, int type,
                                   long groupId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("new_count", 0);
            if (type == 12) {
                String[] columnarry = new String[]{"new_count"};
                Cursor cursor = db.query(tableName, columnarry,
                        "account_userid=? and type =? and group_id=?",
                        new String[]{String.valueOf(accountId),
                                String.valueOf(type), String.valueOf(groupId)},
                        null, null, null);
                int oldCount = 0;
                if (cursor.moveToFirst()) {
                    oldCount = cursor.getInt(cursor
                            .getColumnIndex("new_count"));
                }
                cursor.close();
                if (oldCount > 0) {
                    CommonSettings.getInstance().setImMessageCount(
                            CommonSettings.getInstance().getImMessageCount()
                                    - oldCount, true);

                    db.update(tableName, values,
                            "account_userid=? and type=? and group_id=?",
                            new String[]{String.valueOf(accountId),
                                    String.valueOf(type),
                                    String.valueOf(groupId)});
                    try {
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(2125,
                                        0L, 0, null, null,
                                        groupId));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (type != 11) {
                if (type == 13) {
                    String[] columnarry = new String[]{"new_count"};
                    Cursor cursor = db.query(tableName, columnarry,
                            "account_userid=? and type =?", new String[]{
                                    String.valueOf(accountId),
                                    String.valueOf(type)}, null, null,
                            null);
                    int oldCount = 0;
                    if (cursor.moveToFirst()) {
                        oldCount = cursor.getInt(cursor
                                .getColumnIndex("new_count"));
                    }
                    cursor.close();
                    CommonSettings.getInstance().setImMessageCount(
                            CommonSettings.getInstance().getImMessageCount()
                                    - oldCount, true);
                }
                db.update(tableName, values, "account_userid=? and type=?",
                        new String[]{String.valueOf(accountId),
                                String.valueOf(type)});
            }
            db.setTransactionSuccessful();
        } catch (SQLException twt) {
            twt.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return true;
    }

    public boolean setNewCount(long accountId, int type,
                               long groupId, boolean async) {
        if (async) {
            submitNewCountUpdate(accountId, type, groupId);
            return true;
        }
        synchronized (lock) {
            return updateNewCount(accountId, type, groupId);
        }
    }

    public static void notifyNewCount(long accountId, int type,
                                      long groupId, boolean async) {
        if (sInstance != null) {
            sInstance.setNewCount(accountId, type, groupId, async);
        }
    }

    public void clearNewCount() {
        synchronized (lock) {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("new_count", 0);
                db.update(tableName, values, "account_userid=?", new String[]{""
                        + CommonSettings.getInstance().getProfileC()});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                closeDatabase(db);
            }
        }
    }

    public boolean saveMessage(MsgSheet msg, boolean async) {
        if (async) {
            submitSave(msg);
            return true;
        }
        synchronized (lock) {
            return updateMessage(msg);
        }
    }

    private void submitSave(MsgSheet msg) {
        taskQueue.enqueue(new SaveTask(msg));
    }

    private boolean updateMessage(MsgSheet msg) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        db.beginTransaction();
        try {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("new_count", msg.sheetType);
            localContentValues.put("time", msg.startTime);
            localContentValues.put("content", msg.icon);
            if (msg.kind == 12) {
                localContentValues.put("user_id", msg.version2);
                db.update(tableName, localContentValues,
                        "account_userid=? and type=? and group_id=?",
                        new String[]{String.valueOf(msg.refId),
                                String.valueOf(msg.kind),
                                String.valueOf(msg.sheetId)});
            } else if (msg.kind != 11) {
                if (msg.kind == 13) {
                    localContentValues.put("user_id", msg.version2);
                    localContentValues.put("group_id", msg.sheetId);
                    db.update(tableName, localContentValues,
                            "account_userid=? and type=?", new String[]{
                                    String.valueOf(msg.refId),
                                    String.valueOf(msg.kind)});
                } else {
                    db.update(tableName, localContentValues,
                            "account_userid=? and type=?", new String[]{
                                    String.valueOf(msg.refId),
                                    String.valueOf(msg.kind)});
                }

            }

            db.setTransactionSuccessful();

        } catch (SQLException tiwa) {
            tiwa.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return true;

    }

    public static void release() {
        if (sInstance != null) {
            sInstance.closeHelper();
        }
        sInstance = null;
    }

    @Override
    public void onMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("create index if not exists idx_sheet on message_sheet(account_userid,type,group_id,new_count)");
        db.setTransactionSuccessful();

    }

    public void deleteUserMessagesAsync(BooleanCallback listener,
                                        long accountId, long otherId) {
        taskQueue.enqueue(new DeleteUserTask(listener, accountId, otherId));
    }

    private boolean deleteUserMessage(long accountId, long otherId) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        int num = db.delete(tableName,
                "account_userid=? and user_id=? and type=?", new String[]{
                        String.valueOf(accountId), String.valueOf(otherId),
                        String.valueOf(1)});

        closeDatabase(db);
        result = num > 0 ? true : false;

        return result;
    }

    class DeleteUserTask extends SerialTaskQueue.QueueTask {
        private long accountId;
        private long userId;

        private BooleanCallback listener;

        public DeleteUserTask(BooleanCallback l, long aId, long uId) {
            this.accountId = aId;
            this.userId = uId;

            this.listener = l;
        }

        @Override
        public void execute() {
            boolean result = false;
            synchronized (lock) {
                result = deleteUserMessage(accountId, userId);
            }
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    class SaveTask extends SerialTaskQueue.QueueTask {
        private MsgSheet message;

        public SaveTask(MsgSheet m) {
            this.message = m;
        }

        @Override
        public void execute() {
            synchronized (lock) {
                updateMessage(message);
            }
        }

    }

    class NewCountTask extends SerialTaskQueue.QueueTask {
        private long accountId;
        private long groupId;
        private int type;

        public NewCountTask(long aId, int type, long gId) {
            this.accountId = aId;
            this.type = type;
            this.groupId = gId;

        }

        @Override
        public void execute() {
            synchronized (lock) {
                updateNewCount(accountId, type, groupId);
            }
        }

    }

    /**
     * 获取消息条数
     *
     * @param asyn      获取方式 异步/同步
     */
    public int getMessageCount(long accountId, boolean asyn) {
        int num = 0;
        if (asyn) {
            num = super.getUnreadCount(accountId);
        } else {
            synchronized (lock) {
                SQLiteDatabase db = getReadableDatabase();
                if (db == null) {
                    DebugLog.error(TAG5,
                            "load local message but getReadableDatabase null");
                } else {

                    Cursor cur = db.rawQuery("SELECT COUNT(*) FROM "
                            + tableName + " WHERE account_userid = "
                            + accountId + " and type <= 9", null);
                    cur.moveToFirst();
                    num = cur.getInt(0);

                    cur.close();

                    closeDatabase(db);
                }
            }
        }

        return num;

    }

    public void clearSystemMessagesAsync(BooleanCallback listener,
                                         long id) {
        taskQueue.enqueue(new DeleteSystemTask(listener, id));
    }

    class DeleteSystemTask extends SerialTaskQueue.QueueTask {
        private long accountId;

        private BooleanCallback listener;

        public DeleteSystemTask(BooleanCallback l, long aId) {
            this.accountId = aId;

            this.listener = l;
        }

        @Override
        public void execute() {
            boolean result;
            synchronized (lock) {
                result = clearSystemMessages(accountId);
            }

            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    private boolean clearSystemMessages(long accountId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        boolean cleared = true;
        db.beginTransaction();
        try {
            db.delete(tableName, "account_userid=? and type>=?", new String[]{
                    String.valueOf(accountId), String.valueOf(11)});

            db.setTransactionSuccessful();
        } catch (SQLException twt) {
            twt.printStackTrace();
            cleared = false;
        } finally {
            db.endTransaction();
        }
        closeDatabase(db);

        return cleared;
    }

}
