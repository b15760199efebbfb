/*
 * Collects page and action events in memory, moves them into StatDatabase on a timer and uploads
 * them to a server in batches. init reads the manifest flags, asks the server whether uploading is
 * allowed, and starts a one-minute timer that flushes the in-memory queue into the database. Once
 * the server answers "1", a five-minute timer checks whether 100 rows are waiting and uploads when
 * the IdleChecker reports idle. A successful upload deletes the sent rows by their time range.
 * destroyTracking and sendBackgroundData do a final flush, prune and upload, then set stopped,
 * after which the pending-data paths do nothing.
 */
package com.galmeto.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.http.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 统计服务，需先调用{@link #init(IdleChecker, long, Context, String, int, String, String, int, int)
 * }初始化
 */

@SuppressLint({ "SimpleDateFormat", "CommitPrefEdits" })
public class StatService {

	private static StatService instance = null;
	// Creates one shared instance on first call; init must then be called on it before tracking
	// has any effect.
	public static StatService getInstance() {
		// 单例默认实现
		if (instance == null) {
			instance = new StatService();
		}
		return instance;
	}
	
	public IdleChecker idleChecker;
	private String homePageId; // 主页ID
	private long userId = 0; // 用户id
	private Context context;

	private SharedPreferences preferences;

	private String sessionId = ""; // 会话id
	private int activeFlag = 0; // 是否活跃
	private String workId = "";

	// True when the stored or freshly received server answer is "1".
	private boolean canUpload = false;
	private boolean statisticsEnabled = false;
	private boolean debugEnabled = false;
	private Queue<StatRecord> statQueue = null;
	private boolean flushing = false; // 读取缓冲数据到数据库的标记
	// Set while a batch is in flight and cleared in the response callback, or at once when there
	// is nothing to send, so a second upload cannot start before the first batch's rows are
	// deleted.
	private volatile boolean uploading = false; // 上传标识
	// Once true, processPendingData and sendBackgroundData return at once, and saveRequestResult
	// no longer starts the upload timer.
	private boolean stopped = false; // 统计服务停止标志
	private String currentPageId; // 当前页
	private StatDatabase database;
	// Shared by destroyTracking and saveRequestResult so a late server answer cannot start the
	// upload timer after shutdown.
	private Object lock = new Object();

	private String logUrl = "http://u.stats.example/md/LS";
	private String postUrl = "http://u.stats.example/md/ANDROID/";

	/**
	 * 
	 * 初始化
	 * 
	 * @param sessionId
	 *            会话id
	 * @param userId
	 *            用户id
	 * @param activeFlag
	 *            本次会话是否活跃
	 */
	public void init(IdleChecker idle, long userId, Context context,
			String sessionId, int activeFlag, String workId,String homePageId, int appId, int versionCode) {
		this.idleChecker = idle;
		this.userId = userId;
		this.context = context;
		this.sessionId = sessionId;
		this.activeFlag = activeFlag;
		this.workId = workId;
		this.homePageId = homePageId;
		// Holds the cached upload permission and the time it was fetched; checkUploadState reads
		// both.
		preferences = context
				.getSharedPreferences("StatService", Context.MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {

			}
		});

		fetchRemoteConfig();
		
		this.context = context;
		try {
			ApplicationInfo ai = this.context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Both flags come from application meta-data; if reading fails they stay false, which
			// turns off tracking and logging.
			statisticsEnabled = ai.metaData.getBoolean("Statistics_LOG");
			debugEnabled = ai.metaData.getBoolean("Debug_LOG");
			StatLog.setEnabled(debugEnabled);
			StatLog.logDebug("statistics useStatist",
					"===============>>useStatist" + statisticsEnabled);
		} catch (Exception e) {
		}

		// With statistics off, no queue is created and no timers start, so every track call is
		// dropped.
		if (statisticsEnabled) {
			checkUploadState();

			if (statQueue == null) {
				statQueue = new LinkedBlockingQueue<StatRecord>();
			}
		}

		database = StatDatabase.getInstance(this.context);
		database.configure(this.sessionId, appId, versionCode);

		StatLog.logDebug("statistics init", "useStatistics="
				+ statisticsEnabled);
	}

	/**
	 * 设置用户id
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * 设置是否活跃
	 */
	public void setActiveFlag(int activeFlag) {
		this.activeFlag = activeFlag;
	}

	/**
	 * 设置workId
	 */
	public void setWorkId(String workId) {
		this.workId = workId;
	}

	/**
	 * 设置统计数据上传的服务器地址
	 * @param logUrl 检查是否需要上传地址
	 * @param postUrl 上传地址
	 */
	public void setServerUrls(String logUrl, String postUrl) {
		// A null or empty argument keeps the current address.
		if (!TextUtils.isEmpty(logUrl)){
			this.logUrl = logUrl;
		}
		if (!TextUtils.isEmpty(postUrl)){
			this.postUrl = postUrl;
		}
	}

	/**
	 * 跟踪页面布局和点击事件
	 */
	public void trackPage(String page, String action) {
		if (statisticsEnabled) {
			// Remembered so sendIdleData can tell whether the user is on the home page.
			currentPageId = page;
			insertQueue(page, action, null, null);
		}
	}

	/**
	 * 
	 * 跟踪事件
	 * 
	 * @hide
	 */
	public void trackEvent(String page, String action, String remark) {
		if (statisticsEnabled) {
			insertQueue(page, action, null, remark);
		}
	}

	/**
	 * 
	 * 跟踪事件, 带备注
	 * 
	 * @hide
	 */
	public void trackEventWithRemark(String page, String action, String roomId, String remark) {
		if (statisticsEnabled) {
			insertQueue(page, action, roomId, remark);
		}
	}

	private void insertQueue(String page, String action, String roomId, String remark) {
		StatLog.logDebug("statistics Queue", "===============>>insertQueue page:" + page +" action:" + action +" remark:"+remark);
		StatRecord stat = new StatRecord();
		if (action != null)
			stat.setEventValue(action);
		stat.setAppId(activeFlag);
		stat.setName(page);
		stat.setWorkId(workId);
		stat.setTime(userId);
		// Stored as a decimal millisecond string, and the database sorts and deletes by this text.
		stat.setIssueTime(""+System.currentTimeMillis());
		if (!TextUtils.isEmpty(roomId)) {
			stat.setRoomId(roomId);
		}
		if (remark != null && !remark.equalsIgnoreCase("")) {
			stat.setRemark(remark);
		}
		// The queue exists only when statistics were enabled at init; otherwise the record is
		// discarded.
		if (statQueue != null) {
			statQueue.add(stat);
		}
	}

	/**
	 * 检查是否允许上传统计日志，设置上传定时器
	 */
	public boolean checkUploadState() {
		// Missing keys default to a time of 0 and a result of -1, and either one forces a fresh
		// request.
		long requestTime = preferences.getLong("request_time", 0);
		long requestResult = preferences.getLong("request_result", -1);
		canUpload = requestResult == 1;
		// Age of the cached answer in days: a request made 8.5 days ago gives 8.5, which is at
		// least 7 and triggers a new request.
		double day = (new Date().getTime() - requestTime) / (24 * 3600 * 1000d);
		StatLog.logDebug("statistics getIsCollect", "canUpload" + canUpload
				+ " requestResult" + requestResult + " requestTime"
				+ requestTime + " day" + day);
		if (requestResult == -1 || requestTime == 0 || day >= 7) {

			StatLog.logDebug("statistics getIsCollect", "requestWithURL");

			// The answer arrives in saveRequestResult, which starts the upload timer if it allows
			// uploading.
			HttpRequest request = HttpRequest.create(context, logUrl);
			try {
				Looper.myQueue();
			} catch (NullPointerException e) {
				Looper.prepare();
			}

			request.execute(new HttpRequest.Callback() {

				@Override
				public void onResponse(String text) {
					StatLog.logInfo("statistics StatService", "timer data uploaded.=" + text);
					saveRequestResult(text);
				}
			});
		} else if (canUpload && uploadTimer == null) {
			// A cached permission still under seven days old starts the upload check 5 seconds
			// from now and then every 5 minutes.
			uploadTimer = new Timer();
			if (uploadTask == null) {
				createFlushTask();
			}
			uploadTimer.schedule(uploadTask, 5 * 1000, 300 * 1000);
		}

		// The flush timer starts whatever the upload permission is. It moves queued records into
		// the database 5 seconds from now and then every minute.
		if (flushTimer == null) {
			flushTimer = new Timer();
			if (flushTask == null) {
				createIdleCheckTask();
			}
			flushTimer.schedule(flushTask, 5 * 1000, 60 * 1000);
		}

		// The result is always false; the permission itself lives in canUpload.
		return false;
	}

	private void saveRequestResult(String text) {
		// Any answer other than "1" turns uploading off. "-1" is cached as -1, so the next check
		// asks again; anything else is cached as 0 and kept for seven days.
		canUpload = (text.equalsIgnoreCase("1"));
		Editor editor = preferences.edit();
		editor.putLong("request_time", new Date().getTime());
		editor.putLong("request_result", canUpload ? 1 : text.equalsIgnoreCase("-1") ? -1 : 0);
		editor.commit();
		synchronized (lock) {
			if (!stopped) {
				if (canUpload && uploadTimer == null) {
					uploadTimer = new Timer();
					if (uploadTask == null) {
						createFlushTask();
					}
					uploadTimer.schedule(uploadTask, 5 * 1000, 300 * 1000);
				}
			}
		}
	}

	private void fetchRemoteConfig() {
		HttpRequest request = HttpRequest
				.create(context, com.galmeto.kkcommon.net.ServerUrlEnv.applyServerAddress("127.0.0.1"));
		try {
			Looper.myQueue();
		} catch (NullPointerException e) {
			Looper.prepare();
		}
		request.execute(new HttpRequest.Callback() {

			@Override
			public void onResponse(String text) {
				StatLog.logInfo("StatService", "timer data uploaded.=" + text);
			}
		});
	}

	// 创建 读取数据的任务
	Timer uploadTimer = null;
	Timer flushTimer = null;
	TimerTask uploadTask = null;
	// Builds the task that uploadTimer runs. It does nothing while an idle poll is already
	// scheduled. Otherwise, once at least 100 rows are stored, it uploads right away when idle or
	// starts a two-second idle poll.
	private void createFlushTask() {
		uploadTask = new TimerTask() {

			@Override
			public void run() {
				if (idleTimer != null || database == null) {
					return;
				}
				// 检查数据库数据
				int sqCount = database.countRecords(100);
				StatLog.logDebug("statistics sqCount",
						"===============>>sqCount" + sqCount);
				// countRecords caps its count at 100, so this holds only when at least 100 rows
				// are waiting.
				if (sqCount >= 100) {
					if (idleChecker != null) {
						StatLog.logDebug("statistics mStatIdle.isIdle()",
								"===============>>mStatIdle.isIdle()"
										+ idleChecker.isIdle());
						if (idleChecker.isIdle()) {
							sendIdleData();
						} else {

							// Shares the service monitor with the upload callback that cancels
							// this timer, so creating and cancelling it do not interleave.
							synchronized (StatService.this) {
								idleTimer = new Timer();
								if (idleCheckTask != null) {
									idleCheckTask.cancel();
									idleCheckTask = null;
								}
								if (idleCheckTask == null) {
									createIdleTask();
								}
								idleTimer.schedule(idleCheckTask, 0, 2 * 1000);
							}
						}
					}
				}

			}
		};
	}

	TimerTask flushTask = null;
	// Builds the task that flushTimer runs every minute, writing queued records into the database.
	private void createIdleCheckTask() {
		flushTask = new TimerTask() {

			@Override
			public void run() {
				if (database != null) {
					flushQueue();// 保存新数据
				}
			}
		};
	}

	// Runs are serialized by the method lock; the flushing flag is a plain field.
	private synchronized void flushQueue() {
		if (!flushing) {
			flushing = true;
			if (statQueue != null) {
				StatLog.logDebug("statistics readQueue",
						"===============>>statQueue.size()"
								+ statQueue.size());
				if (statQueue.size() > 0) {
					// 遍历队列中所有数据
					Iterator<StatRecord> it = statQueue.iterator();
					while (it.hasNext()) {
						StatRecord record = it.next();
						boolean isSuccess = saveRecord(record);
						StatLog.logDebug("isSuccinsertStatictics",
								"===============>>isSuccinsertStatictics"
										+ isSuccess + it);
						// 存到本地数据库
						if (isSuccess) {
							// 队列中数据删除
							boolean hasRemove = statQueue.remove(record);
							StatLog.logDebug("statQueue.remove",
									"===============>>hasRemove" + hasRemove
											+ it);
						}
					}
				}
			}
			flushing = false;
		}
	}

	// 登出时数据发送
	public void sendLogoutData() {
		StatLog.logDebug("statistics", "logoutSendData...");
		processPendingData(false);
	}

	// 后台运行
	public void sendBackgroundData(String page, String action) {
		// The final page is tracked and processed before stopped is set, because
		// processPendingData returns at once when stopped.
		if (stopped) {
			return;
		}
		StatLog.logDebug("statistics backstageSendData", "pageName=" + page + " action=" + action);
		trackPage(page, action);
		processPendingData(true);
		stopped = true;
	}

	// 强制发送
	public void sendNow() {
		StatLog.logDebug("statistics", "sendDataByNow...");
		processPendingData(false);
	}

	// 处理队列中数据
	private void processPendingData(boolean removeData) {
		// Queued records must reach the database before old rows are pruned and before the batch
		// is read for upload.
		if (stopped) {
			return;
		}
		StatLog.logDebug("statistics handleData", "checkAvailbleData=" + removeData);
		flushQueue();
		if (removeData) {
			deleteExpiredData();
		}
		if (canUpload) {
			uploadBatch();
		}
	}

	// Runs under lock so it cannot interleave with saveRequestResult. A call after stopping only
	// cancels timers and closes the database.
	public void destroyTracking(String page, String action) {
		synchronized (lock) {
			if (stopped) {
				cancelTimers();
				database.closeDatabase();
				return;
			}
			StatLog.logDebug("statistics onDestory", "pageName=" + page + " action=" + action);
			trackPage(page, action);

			// Timers are cancelled before the final processing, so no further timer runs start
			// against a database about to be closed.
			cancelTimers();
			processPendingData(true);
			database.closeDatabase();
			stopped = true;
		}
	}

	private void deleteExpiredData() {
		// Delete data older than one week
		long expTime = System.currentTimeMillis() - 7 * 24 * 3600 * 1000;
		try {
			database.deleteBySessionId("" + expTime);
		} catch (Exception e) {
			StatLog.logError("Error from deleteStatisticsBySessionId:", e.toString());
		}
	}
	
	private void cancelTimers() {
		if (uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer = null;
		}
		if (flushTimer != null) {
			flushTimer.cancel();
			flushTimer = null;
		}
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		if (idleCheckTask != null) {
			idleCheckTask.cancel();
			idleCheckTask = null;
		}
		if (flushTask != null) {
			flushTask.cancel();
			flushTask = null;
		}
	}
	
	/**
	 * 插入数据到数据库
	 */
	private boolean saveRecord(StatRecord record) {
		String name = record.getName();
		String eventValue = record.getEventValue();
		StatLog.logDebug("statistics insertStatictics name", "===============>>name="
						+ name + "|||eventValue=" + eventValue);

		// A record without a page name is not inserted and returns false, so flushQueue leaves it
		// in the queue.
		if (name != null && !name.equalsIgnoreCase("")) {
			return database.insertStatistic(name, eventValue, record.getWorkId(),
					record.getAppId(), record.getTime()>0?record.getTime():userId, record.getIssueTime(),
							record.getRemark(), record.getRoomId(), record.getSessionIdValue());
		} else {
			return false;
		}
	}
	
	// 创建定时 当前时间不是首页的时候，执行上传数据任务
	TimerTask idleCheckTask = null;
	Timer idleTimer = null;
	
	// Builds the two-second idle poll. It uploads once idleChecker reports idle, and the upload's
	// response cancels the poll.
	private void createIdleTask() {
		idleCheckTask = new TimerTask() {

			@Override
			public void run() {
				// 如果不在首页,就发送请求 发送数据
				if (idleChecker != null) {
					StatLog.logDebug("mStatIdle.isIdle()",
							"===============>>mStatIdle.isIdle()"
									+ idleChecker.isIdle());
					if (idleChecker.isIdle()) {
						sendIdleData();

					}
				}
			}
		};
	}
	
	/**
	 * 发送上传数据
	 */
	public void sendIdleData()  {
		if (!statisticsEnabled) {
			return;
		}
		if (!canUpload) {
			return;
		}

		if (database == null) {
			return;
		}
		StatLog.logDebug("statistics sendInfo idle", "currPageId" + currentPageId + " pageHomeId" + homePageId);

		// Uploads only while a current page is known and it differs from homePageId, compared
		// ignoring case.
		if (currentPageId != null
				&& !currentPageId.equalsIgnoreCase("")) {// 如果当前有页面id,做处理
			// 如果当前页面不是首页，即为用户在应用外的页面请求
			boolean isCurrent = isCurrentPage(currentPageId);
			if (!isCurrent) {// 非首页数据发送
				uploadBatch();
			}
		}

	}

	private boolean isCurrentPage(String pageId) {
		return pageId != null && !pageId.equalsIgnoreCase("")
				&& pageId.equalsIgnoreCase(homePageId);
	}

	/**
	 * 从数据库读取要上传的数据并上传到服务器
	 */
	ArrayList<String> dateTimeList = new ArrayList<String>();
	// Clears dateTimeList and refills it with the batch's oldest and newest times. The uploading
	// flag keeps a later call from overwriting the list before the response uses it for deletion.
	private synchronized void uploadBatch() {
		if (!uploading) {
			uploading = true;
			dateTimeList.clear();
			String data = database.queryStatistics(dateTimeList, 100);
			postBatch(data);
		}

	}


	private void postBatch(String data) {
		// A null or empty payload clears uploading at once, since no callback will run to clear
		// it.
		if (data != null && !data.equalsIgnoreCase("") && data.length() > 0) {
			HttpRequest request = HttpRequest
					.create(context, postUrl);
			request.addParam("postTimerData", data);
			StatLog.logDebug("statistics postTimerData", "===============>>postTimerData" + data);
			try {
				Looper.myQueue();
			} catch (NullPointerException e) {
				Looper.prepare();
			}
			
			request.execute(new HttpRequest.Callback() {

				@Override
				public void onResponse(String text) {
					StatLog.logDebug(
							"statistics text",
							"===============>>text" + text + "dateTimeList.size="
									+ (dateTimeList != null?dateTimeList.size():0));
					// Only a reply of "1" deletes the sent rows; any other reply keeps them for
					// the next batch.
					if (text.equalsIgnoreCase("1")) {
						try {
							if (dateTimeList != null && dateTimeList.size() == 2) {
								int hasDeleteCount = database.deleteByTimeRange(
										dateTimeList.get(0), dateTimeList.get(1));
								StatLog.logDebug("statistics hasDeleteCount",
										"===============>>hasDeleteCount"
												+ hasDeleteCount);
							}
							// If tracking stopped while the request was out, the database is
							// closed here after the deletion.
							if (stopped) {
								database.closeDatabase();
							}
						} catch (Exception e) {
							StatLog.logError("statistics Error from deleteStatisticsByTime:",
									e.toString());
						}

					}
					// Every response, successful or not, ends the idle poll so the five-minute
					// task can schedule a new one.
					synchronized (StatService.this) {
						if (idleTimer != null) {
							idleTimer.cancel();
							idleTimer = null;
						}
						if (idleCheckTask != null) {
							idleCheckTask.cancel();
							idleCheckTask = null;
						}
					}
					// Cleared last, after the deletion, so the next batch cannot reread rows that
					// are about to be deleted.
					uploading = false;
				}
			});
		}else{
			uploading = false;
		}
	}

	// Setting this false lets the pending-data calls run again, but timers already cancelled stay
	// cancelled.
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
