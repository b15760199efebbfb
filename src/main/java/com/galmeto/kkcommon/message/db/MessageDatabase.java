/*
 * Base class for message tables kept in one SQLite file, message.db, at schema version 5.
 * Subclasses name their table, create it, and implement query, delete and save. This class wraps
 * those operations into tasks that a SerialTaskQueue runs one at a time. Each task holds the
 * shared lock around its database work and calls its callback after releasing the lock. The class
 * also handles table creation, the stepwise schema upgrade, and helpers that map the common news
 * columns between cursors and items.
 */
package com.galmeto.kkcommon.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.DatabaseHelper;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;

import java.util.ArrayList;

public abstract class MessageDatabase extends DatabaseHelper {

	private static final String TAG = MessageDatabase.class.getSimpleName();

	private Context context;
	/**
	 * Guards each task's database work; subclass tasks such as MarkReadTask lock on it too.
	 */
	protected Object lock;

	/**
	 * Set by each subclass constructor; every statement in this class concatenates it into the
	 * SQL.
	 */
	protected String tableName;
	
	protected SerialTaskQueue taskQueue = new SerialTaskQueue();
	
	public MessageDatabase(Context ctx) {
		// Version 5 is the target that onUpgrade steps toward.
		super(ctx, "message.db", null, 5);
		this.context = ctx;
		this.lock = new Object();
	}		

	/**
	 * After closeHelper, the next async call makes a fresh queue through getTaskQueue.
	 */
	public void closeHelper(){
		if(taskQueue != null){
			taskQueue.shutdown();
			taskQueue = null;
		}

		context = null;
	}

	public void asyncLoadMessages(MessageListCallback callback ,long accountUserId, long time, int limit){
		DebugLog.verbose(TAG, "asyncLoadMessage :" + accountUserId);
		// A null callback skips the load entirely, since a load has no effect except its result.
		if(callback != null){

			getTaskQueue().submit(new LoadMessagesTask(callback, accountUserId, time, limit));
		}
	}

	private SerialTaskQueue getTaskQueue() {
		if(taskQueue == null){
			taskQueue = new SerialTaskQueue();
		}
		return taskQueue;
	}

	public void asyncDeleteAccount(BooleanCallback callback, long accountUserId) {
		getTaskQueue().submit(new DeleteAccountTask(callback, accountUserId));
	}

	public void asyncDeleteMessage(BooleanCallback callback, long accountUserId, long msgId) {
		getTaskQueue().submit(new DeleteMessageTask(callback, accountUserId, msgId));
	}

	protected abstract ArrayList<BaseItem> queryMessages(long aucid, long ts, int limit);

	protected abstract boolean deleteAccountMessages(long aucid);

	protected abstract boolean deleteMessage(long aucid, long msgId);

	public void asyncUpdateMessages(UpdateCallback callback, ArrayList<BaseItem> mainList) {
		DebugLog.verbose(TAG, "asynUpdateMessage:" + mainList);

		// The task copies the list, so the caller may reuse or change it after submitting.
		getTaskQueue().submit(new UpdateMessagesTask(mainList, callback));
	}

	public void asyncUpdateMessage(UpdateCallback callback, BaseItem message) {
		DebugLog.verbose(TAG, "asynUpdateMessage:" + message);

		getTaskQueue().submit(new UpdateMessagesTask(message, callback));
	}

	protected abstract boolean saveMessages(ArrayList<BaseItem> mainList);

	/**
	 * Runs immediately on the calling thread, outside the queue and the lock. It counts every row
	 * of the account whatever its read_flag, summary rows included.
	 */
	public int getUnreadCount(long accountUserId) {
		int result = 0;

		SQLiteDatabase db = getReadableDatabase();
		if(db != null) {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE account_userid = " + accountUserId, null);
			// COUNT(*) always returns exactly one row, so the result of moveToFirst is not
			// checked.
			cursor.moveToFirst();
			result = cursor.getInt(0);
			cursor.close();
			closeDatabase(db);
		}
		else {
			DebugLog.error(TAG, "load local message but getReadableDatabase null");
		}

		return result;
	}

	public void asyncMarkAllRead()
	{
		getTaskQueue().submit(new MarkAllReadTask());
	}
	
	class MarkAllReadTask extends SerialTaskQueue.QueueTask
	{
		@Override
		public void run()
		{
			synchronized(lock) {
				SQLiteDatabase db = getWritableDatabase();

				if(db != null) {
					db.beginTransaction();

					try
					{
						ContentValues cv = new ContentValues();
						cv.put("read_flag", 1);
						// The account id comes from CommonSettings.getProfileC() when the task
						// runs, not when it is queued.
						db.update(tableName, cv, "account_userid=? and read_flag=?", new String[]{ String.valueOf(CommonSettings.getInstance().getProfileC()), String.valueOf(0)});

						db.setTransactionSuccessful();
					}
					catch(SQLException se)
					{
						ThrowableExtension.printStackTrace(se);
					}
					finally
					{
						db.endTransaction();
					}

					closeDatabase(db);
				}
			}
		}
	}

	public interface MessageListCallback
	{
		public void onResult(ArrayList<BaseItem> list);
	}
	
	public interface BooleanCallback
	{
		public void onResult(boolean status);
	}
	
	public interface UpdateCallback
	{
		public void onUpdated(boolean success, ArrayList<BaseItem> mainList);
	}
	
	/**
	 * Runs the subclass query under the lock, then passes the resulting list, which may be null,
	 * to the callback.
	 */
	class LoadMessagesTask extends SerialTaskQueue.QueueTask
	{
		private long accountUserId;
		private long time;
		private int limit;
		private MessageListCallback callback;
		public LoadMessagesTask(MessageListCallback callback, long accountUserId, long ts, int limit)
		{
			this.accountUserId = accountUserId;
			this.limit = limit;
			this.time = ts;
			this.callback = callback;
		}
		
		@Override
		public void run()
		{
			
			DebugLog.debug("dev", "get msg info time = " + time);
			ArrayList<BaseItem> list = null;

			synchronized(lock) {			
				list = queryMessages(accountUserId, time, limit);
			}

			if (callback != null) {
				callback.onResult(list);
			}
		}
	}
	
	class DeleteAccountTask extends SerialTaskQueue.QueueTask
	{
		private long accountUserId;
		private BooleanCallback callback;

		public DeleteAccountTask(BooleanCallback callback, long aucId)
		{
			this.accountUserId = aucId;
			this.callback = callback;
		}
		
		@Override
		public void run()
		{
			boolean result = false;
			
			synchronized(lock) {
				result = deleteAccountMessages(accountUserId);
			}

			if (callback != null) {
				callback.onResult(result);
			}
		}
	}
	
	class DeleteMessageTask extends SerialTaskQueue.QueueTask {
		private long accountUserId;
		private long messageId = -1;

		private BooleanCallback callback;

		DeleteMessageTask(BooleanCallback callback, long accountUserId, long messageId) {
			this.accountUserId = accountUserId;
			this.messageId = messageId;
			this.callback = callback;
		}

		@Override
		public void run() {
			
			boolean result = false;
			
			synchronized(lock) {
				result = deleteMessage(accountUserId, messageId);
			}

			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

	
	class UpdateMessagesTask extends SerialTaskQueue.QueueTask {
		private UpdateCallback callback;
		private ArrayList<BaseItem> messages;
		public UpdateMessagesTask(ArrayList<BaseItem> mainList, UpdateCallback callback) {
			// Copies the list because saveMessages may empty its argument and run() clears the
			// list afterwards; neither should touch the caller's list.
			this.messages = new ArrayList<BaseItem>(mainList);
			this.callback = callback;
		}

		public UpdateMessagesTask(BaseItem message, UpdateCallback callback) {

			this.messages = new ArrayList<BaseItem>();
			messages.add(message);
			this.callback = callback;
		}

		@Override
		public void run() {

			boolean success = false;

			synchronized(lock) {
				success = saveMessages(messages);
			}

			if (callback != null) {
				// The list is cleared as soon as the callback returns, so the callback must not
				// keep a reference to it.
				callback.onUpdated(success, messages);
			}
			messages.clear();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.verbose(TAG, "onCreate " + db);		
		createTable(db);
	}

	protected abstract void createTable(SQLiteDatabase db);

	/**
	 * The helpers share one file, created by whichever opens it first, so each makes sure its own
	 * table is there on every open (the statements are CREATE TABLE IF NOT EXISTS).
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		DebugLog.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// steps up one schema version per case until newVersion is reached
		int version = oldVersion;
		// The cases fall through on purpose. For example, from 2 to 5: case 2 adds target to
		// msg_dynamic, case 3 adds group_id to message_sheet, and case 4 raises version to 5 and
		// breaks. onMigrate therefore runs only when newVersion is above 5.
		switch (oldVersion)
		{
			case 1:
				db.beginTransaction();

				try
				{
					//compatible for old version
					db.execSQL("ALTER TABLE msg_secretary ADD COLUMN sex INTEGER");
					db.setTransactionSuccessful();
				}
				catch (Throwable t) {
					DebugLog.error(TAG, t.getMessage());
					ThrowableExtension.printStackTrace(t);
				}
				finally
				{
					db.endTransaction();
				}

				version++;
				if (version == newVersion)
					break;

			case 2:
				db.beginTransaction();

				try
				{
					//compatible for old version
					db.execSQL("ALTER TABLE msg_dynamic ADD COLUMN target INTEGER(64)");
					db.setTransactionSuccessful();
				}
				catch (Throwable t) {
					DebugLog.error(TAG, t.getMessage());
					ThrowableExtension.printStackTrace(t);
				}
				finally
				{
					db.endTransaction();
				}

				version++;
				if (version == newVersion)
					break;

			case 3:
				db.beginTransaction();

				try
				{
					//compatible for old version
					db.execSQL("ALTER TABLE message_sheet ADD COLUMN group_id INTEGER(64)");
					db.setTransactionSuccessful();
				}
				catch (Throwable t) {
					DebugLog.error(TAG, t.getMessage());
					ThrowableExtension.printStackTrace(t);
				}
				finally
				{
					db.endTransaction();
				}

				version++;
				if (version == newVersion)
					break;

			case 4:

				version++;
				if (version == newVersion)
					break;

			case 5:
				onMigrate(db, oldVersion, newVersion);
				break;

			// Any other old version changes nothing.
			default:
				break;
		}

		DebugLog.verbose(TAG, "onUpgrade ok");
	}

	/**
	 * Hook for subclasses, reached only through case 5; the base class does nothing here.
	 */
	protected void onMigrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}


	/**
	 * A column missing from the cursor yields -1 here (null for strings) instead of an exception,
	 * so rows from a narrower query still load.
	 */
	protected int getIntColumn(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		if (index>=0)
			return c.getInt(index); 
		else
			return -1;
	}

	protected long getLongColumn(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		if(index >= 0)
			return c.getLong(index);
		else
			return -1;
	}


	protected String getStringColumn(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		if(index >= 0)
			return c.getString(index);
		else
			return null;

	}

	/** The row of the columns every kind of news message has, from the item's own fields. */
	protected ContentValues newsRow(BaseItem message) {
		ContentValues cv = new ContentValues();
		cv.put("account_userid", message.refId);
		cv.put("msg_id", message.sourceId);
		// Column names differ from the field names (title goes to thumb, subtitle to title, icon
		// to content), and readNewsRow must keep the same mapping.
		cv.put("thumb", message.title);
		cv.put("title", message.subtitle);
		cv.put("content", message.icon);
		cv.put("time", message.startTime);
		cv.put("type", message.kind);
		// status is stored as read_flag, the column that markRead and MarkAllReadTask set to 1.
		cv.put("read_flag", message.status);
		return cv;
	}

	/** Reads the columns every kind of news message has into the item's fields (as newsRow writes them). */
	protected void readNewsRow(Cursor c, BaseItem message) {
		message.refId = getLongColumn(c, "account_userid");
		message.sourceId = getLongColumn(c, "msg_id");
		message.title = getStringColumn(c, "thumb");
		message.subtitle = getStringColumn(c, "title");
		message.icon = getStringColumn(c, "content");
		message.startTime = getLongColumn(c, "time");
		message.kind = getIntColumn(c, "type");
		message.status = getIntColumn(c, "read_flag");
	}

}
