/*
 * Runs one background download worker that is fed by a shared FIFO queue of DownloadTask objects.
 * startDownload enqueues a task and notifies the worker. The worker peeks at the head and drops it
 * with a 202 message if no SD card is mounted, the task is cancelled or its URL is empty.
 * Otherwise it streams the URL into the task's path and posts percent updates through a Handler.
 * At the end it removes the task and dispatches 202 with a status code. When the queue is empty
 * the worker sleeps on its lock object until wakeThread notifies it.
 */
package com.galmeto.kkcommon.download;

import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载管理器
 */
@Deprecated
public class DownloadManager2 {

	/**
	 * 单例
	 */
	private static DownloadManager2 instance = null;
	
	/**
	 * Shared between callers and the worker. A task stays here for its whole download, so
	 * startDownload and isQueued treat it as queued until its result is dispatched.
	 */
	private Queue<DownloadTask> taskQueue = null;

	/**
	 * Created on whichever thread first calls getInstance, so that thread needs a Looper, and
	 * progress runnables run on it.
	 */
	private Handler handler = null;
	
	private DownloadThread downloadThread;

	private DownloadManager2() {
		taskQueue = new LinkedBlockingQueue<DownloadTask>();
		handler = new Handler();
		
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	public static DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * This also removes the task being downloaded. The worker keeps its own reference and finishes
	 * that task anyway, and its later remove does nothing.
	 */
	public void clearAll() {
		if (taskQueue != null) {
			taskQueue.clear();
		}
		wakeThread();
	}
	
	/**
	 * 下载流程
	 */
	public DownloadTask startDownload(DownloadTask mDownloadTask) {
		DebugLog.verbose("DownloadManager", ">>>>>>>>>>>>>>startDownload");
		DebugLog.info("DownloadManager", "downloadUrl--->" + mDownloadTask.getUrl());
		DebugLog.info("DownloadManager", "downloadPath--->" + mDownloadTask.getPath());
		if (taskQueue.contains(mDownloadTask)) {
			DebugLog.error("DownloadManager", "has this download task->" + mDownloadTask.getUrl());
			return null;
		} else {
			taskQueue.add(mDownloadTask);
			wakeThread();
		}
		return mDownloadTask;
	}
	
	/**
	 * 唤醒线程
	 */
	private void wakeThread() {
		try{
			synchronized (downloadThread.lock) {
				if (Thread.holdsLock(downloadThread.lock)) {
					downloadThread.lock.notify();
				}
			}
		} catch(Exception e) {
			DebugLog.error("DownloadManager", "mDownloadThread Exception");
			e.printStackTrace();
		}
	}
	
	public boolean isQueued(String downloadUrl){
		DownloadTask mDownloadTask = new DownloadTask(downloadUrl, null);
		return taskQueue.contains(mDownloadTask);
	}

	/**
	 * 下载线程
	 */
	class DownloadThread extends Thread {

		private boolean stopped = false;
		public Object lock = new Object();

		public void run() {
			while (!stopped) {
				if (taskQueue.isEmpty() == false) {
					// set priority
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

					// Uses peek, not poll, so the task stays queued while it runs; each exit below
					// removes it explicitly.
					DownloadTask mTask = taskQueue.peek();
					InputStream inputStream = null;
					FileOutputStream outputStream = null;
					long mStatusCode = R.string.kk_download_failed;

					// if SDcard is not mounted
					if(!CommonUtil.isSdCardMounted()){
						DebugLog.error("DownloadManager", ">>no_sdcard");
						taskQueue.remove(mTask);
						MessageCenter.getInstance().dispatch(
								new AppMessage(202, 2L, 0, null, null, mTask));
						continue;
					}
					
					// task cancelled
					if(mTask.isCancelled()){
						DebugLog.error("DownloadManager", ">>no_sdcard");
						taskQueue.remove(mTask);
						MessageCenter.getInstance().dispatch(
								new AppMessage(202, 80L, 0, null, null, mTask));
						continue;
					}
					
					// download url is null
					if(TextUtils.isEmpty(mTask.getUrl())){
						DebugLog.error("DownloadManager", "mTask.mDownloadUrl == null");
						MessageCenter.getInstance().dispatch(new AppMessage(202, 93L, 0, null, null, mTask));
						taskQueue.remove(mTask);
						continue;
					}
					
					MessageCenter.getInstance().dispatch(new AppMessage(201, 0L, 0, null, null, mTask));
					
					// begin download
					File file = new File(mTask.getPath());
					try {
						URLConnection connection = new URL(mTask.getUrl()).openConnection();
						connection.setConnectTimeout(20 * 1000);
						connection.setReadTimeout(60 * 1000);
						connection.connect();
						inputStream = connection.getInputStream();

						// Any old file at the path is deleted first. A path with no parent makes
						// getParentFile() return null, which ends in the generic catch with status
						// -1.
						file.getParentFile().mkdirs();
						if (file.exists()) {
							file.delete();
						}
						outputStream = new FileOutputStream(file);

						// download file

						int currentBytes = 0;
						int bytesRead = -1;
						byte[] buffer = new byte[8192];
						long filesize = connection.getContentLength();
						DebugLog.verbose("DownloadManager", "filesize-->" + filesize);
						while ((bytesRead = inputStream.read(buffer)) > 0) {
							if (mTask.isCancelled()) {
								break;
							}
							if(!CommonUtil.isSdCardMounted()){
								DebugLog.error("DownloadManager", ">>no_sdcard");
								break;
							}
							currentBytes += bytesRead;
							outputStream.write(buffer, 0, bytesRead);
							// Example: 8192 of 20000 bytes gives 0.4096 × 100 = 40.96, which is
							// truncated to 40. A length of 0 gives 0 instead of dividing by zero.
							final int percent = (filesize == 0) ? 0 : (int) (((float) currentBytes / filesize) * 100);
							DebugLog.info("DownloadManager", "downloading..." + percent + "%");
							if (handler != null) {
								if (mTask.getTag() != null) {
									PercentRunnable mRunnable = new PercentRunnable(mTask.getContext(), percent, mTask.getTag());
									handler.post(mRunnable);
								} else {
									DebugLog.info("DownloadManager", "mTask.mtvPercent == null ||  mTask.getContext() == null");
								}
							}
						}

						// 0 marks a stream read to its end, and 80 marks a cancel detected in the
						// loop.
						mStatusCode = mTask.isCancelled() ? 80L : 0L;
					} catch (MalformedURLException e) {
						mStatusCode = 93L;
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						mStatusCode = 91L;
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						mStatusCode = 3L;
						e.printStackTrace();
					} catch (Exception e) {
						mStatusCode = -1L;
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					DebugLog.verbose("DownloadManager", "===>download complete");

					// Any non-zero status deletes the partial file, so a failed or cancelled
					// download leaves nothing at the target path.
					if(mStatusCode != 0 && file != null && file.exists()){
						DebugLog.verbose("DownloadManager", ">>>>delete file when download failed-" + file.delete());
					}
					
					// The task is removed before the 202 dispatch, so a listener that queues the
					// same URL again is not rejected as a duplicate.
					taskQueue.remove(mTask);
					
					MessageCenter.getInstance().dispatch(new AppMessage(202, mStatusCode, 0, null, null, mTask));
				} else {
					DebugLog.verbose("DownloadManager", "===>DownloadTaskThread Wait");
					synchronized (lock) {
						try {
							// The empty check is repeated under the lock. A task added before this
							// check is seen here. A task added after it finds the worker already
							// waiting, because wakeThread must take this same lock to notify.
							if (taskQueue.isEmpty()) {
								lock.wait();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						DebugLog.verbose("DownloadManager", "===>DownloadTaskThread Wake up");
					}
				}
			}
		}
	}
}
