/*
 * Runs file downloads one at a time on a single background thread fed by a blocking queue.
 * startDownload queues a DownloadTask2, and DownloadWorker takes tasks in order, streams each URL
 * into "<path>_tmp", renames it to the final path when it is complete and reports through the
 * task's listener. cancelDownload flags a queued or running task, and the worker checks that flag
 * while reading and before reporting. currentTask is shared between the worker and callers so that
 * the running task can be found. Progress is posted through a Handler to the thread that first
 * called getInstance.
 */
package com.galmeto.kkcommon.download;

import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 某个时刻只能有一项任务在下载
 */
public class DownloadManager3 {

	private static DownloadManager3 instance;

	private LinkedBlockingQueue<DownloadTask2> taskQueue;
	private Handler handler;
	private DownloadWorker worker;
	/**
	 * volatile because the worker thread writes it and cancelDownload reads it from the caller's
	 * thread.
	 */
	private volatile DownloadTask2 currentTask;


	private DownloadManager3() {
		taskQueue = new LinkedBlockingQueue<DownloadTask2>();
		// new Handler() binds to the calling thread's Looper, so the first getInstance call must
		// come from a thread that has one; PercentRunnable updates run on that thread.
		handler = new Handler();

		worker = new DownloadWorker();
		worker.start();
	}

	public static DownloadManager3 getInstance() {
		if (null == instance) {
			instance = new DownloadManager3();
		}

		return instance;
	}

	public void clearQueue() {
		if (taskQueue != null) {
			taskQueue.clear();
		}
	}


	/*************************************************************************************************************************************************************************************************
	 * 添加一个下载任务
	 **********************************************************************************************************************************************************************************************/
	public DownloadTask2 startDownload(DownloadTask2 task) {
		DebugLog.verbose("DownloadManager", ">>>>>>>>>>>>>>startDownload");
		DebugLog.info("DownloadManager", "downloadUrl--->" + task.getUrl());
		DebugLog.info("DownloadManager", "downloadPath--->" + task.getPath());

		// contains matches by URL through DownloadTask2.equals, so a second task for a URL that is
		// still waiting is refused and null is returned; a task whose URL is already downloading
		// has left the queue, so it is accepted.
		if (taskQueue.contains(task)) {
			DebugLog.error("DownloadManager", "has this download task->" + task.getUrl());
			task = null;
		} else {
			taskQueue.add(task);
		}

		return task;
	}

	/**
	 * 取消下载
	 *
	 * @param downLoadUrl 下载链接地址
	 *                    true:取消下载成功！<br>
	 *                    false: 取消下载失败！
	 */
	public boolean cancelDownload(String downLoadUrl) {
		DebugLog.info("DownloadManager", "download__cancelDownloadTask:" + downLoadUrl);

		for (DownloadTask2 task : taskQueue) {
			if (task.getUrl() != null && task.getUrl().equals(downLoadUrl)) {
				// remove runs before markCancelled because DownloadTask2.equals returns false once
				// a task is cancelled, so the reverse order would leave the task in the queue.
				boolean success = taskQueue.remove(task);
				task.markCancelled();
				DebugLog.verbose("DownloadManager", "download__cancelDownloadTask success:" + success);
				return true;
			}
		}
		// A running task has already been taken off the queue, so it is only flagged here; the
		// worker notices the flag at its next buffer read or cancel check.
		DownloadTask2 running = currentTask;
		if (running != null && running.getUrl() != null && running.getUrl().equals(downLoadUrl)) {
			running.markCancelled();
			DebugLog.verbose("DownloadManager", "download__cancelDownloadTask running task");
			return true;
		}
		DebugLog.verbose("DownloadManager", "download__cancelDownloadTask failed" + taskQueue.size());
		return false;
	}

	/**
	 * Consumer loop: each pass blocks for the next task, checks storage, cancellation and URL,
	 * downloads, then calls onError or onComplete. Any exception that escapes a pass is swallowed,
	 * so the thread goes on to the next task.
	 */
	class DownloadWorker extends Thread {

		private boolean stopped = false;

		public void run() {
			while (true) {
				try {
					if (stopped) {
						return;
					}
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

					// Cleared before blocking so that cancelDownload cannot match a finished task
					// while the worker waits.
					currentTask = null;
					DownloadTask2 task = taskQueue.take(); //不断去队列Queue中取下载任务
					currentTask = task;
					if (task != null) {
						// Stays as this resource id when the stream ends without a rename, for
						// example when storage is removed mid-download, and is then passed to
						// onError.
						long resultCode = R.string.kk_download_failed;
						if (!CommonUtil.isSdCardMounted()) {
							DebugLog.error("DownloadManager", ">>no_sdcard");
							taskQueue.remove(task);
							task.listener.onError(2L);
							continue;
						}

						if (handleCancelled(task)) continue;
						if (TextUtils.isEmpty(task.getUrl())) {
							DebugLog.error("DownloadManager", "mTask.mDownloadUrl == null");
							taskQueue.remove(task);
							task.listener.onError(93L);
							continue;
						}

						task.listener.onStart();
						InputStream inputStream = null;
						FileOutputStream outputStream = null;

						final String downloadFilepath = task.getPath(); //本地文件路径
						// Data is written to a sibling temp file and renamed only on completion,
						// so the final path exists only for a finished download.
						final String downloadFilepathTmp = task.getPath() + "_tmp";

						final File downloadFile = new File(downloadFilepath);
						// An existing final file counts as already downloaded, so onComplete fires
						// without any network access.
						if (downloadFile.exists()) {
							DebugLog.debug("hsw", "downloadFilepath exist");
							task.listener.onComplete(downloadFilepath);
							continue;
						}

						final File downFile = new File(downloadFilepathTmp);


						try {
							URLConnection connection =
									new URL(task.getUrl()).openConnection();

							connection.setConnectTimeout(20 * 1000);
							connection.setReadTimeout(60 * 1000);
							connection.connect();

							inputStream = connection.getInputStream();

							downFile.getParentFile().mkdirs();

							if (downFile.exists()) {
								downFile.delete();
							}

							outputStream = new FileOutputStream(downFile);

							int totalSize = 0;
							int percent = 0;
							int size = 0;
							byte[] buffer = new byte[8*1024];

							long realsize = connection.getContentLength();
							DebugLog.verbose("DownloadManager", "filesize-->" + realsize);
							while ((size = inputStream.read(buffer)) > 0) {
								// Checked once per buffer, so a cancel takes effect within one
								// read of up to 8 KB.
								if (task.isCancelled()) break;

								if (!CommonUtil.isSdCardMounted()) {
									DebugLog.error("DownloadManager", ">>no_sdcard");
									break;
								}

								totalSize += size;

								outputStream.write(buffer, 0, size);

								// Example: 4096 of 8192 bytes gives 50; getContentLength returns
								// -1 when the length is unknown, which gives a negative percent,
								// so completion is then judged by reaching the end of the stream.
								percent = realsize == 0 ? 0 : (int) (100f * ((float) totalSize / realsize));
								DebugLog.info("DownloadManager",
										"downloading..." + percent + "%");

								// Progress reaches the UI only when the task has a tag, which is
								// the view that PercentRunnable updates on the Handler's thread.
								if (handler != null) {
									if (task.getTag() != null) {
										PercentRunnable runnable = new PercentRunnable(task.getContext(), percent,
												task.getTag());
										handler.post(runnable);
									} else {
										DebugLog.info("DownloadManager",
												"mTask.mtvPercent == null ||  mTask.getContext() == null");
									}
								}
							}

							//下载到100%才算下载完成
							boolean renamed = false;
							// A rename needs 100 percent of a known length. With an unknown length
							// it needs a loop that ended because read reached end of stream (size
							// <= 0), not because of a break, which leaves size positive. Example:
							// realsize -1 and a final read of -1, so the file is kept.
							if (downFile != null && downFile.exists() && (percent >= 100 || (realsize <= 0 && size <= 0))) {
								renamed = downFile.renameTo(downloadFile);
							}
							// Cancellation overrides the result: the task gets code 80, and the
							// finally block still closes both streams before the loop continues.
							if (handleCancelled(task)) {
								continue;
							}

							if (renamed) {
								resultCode = 0L;
							}
						} catch (MalformedURLException e) {
							ThrowableExtension.printStackTrace(e);

							// Each exception type maps to its own code for onError; any other
							// exception gives -1.
							resultCode = 93L;
						} catch (java.net.SocketTimeoutException e) {
							ThrowableExtension.printStackTrace(e);
							resultCode = 91L;
						} catch (FileNotFoundException e) {
							ThrowableExtension.printStackTrace(e);
							resultCode = 3L;
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
							resultCode = -1;
						} finally {
							try {
								if (inputStream != null) inputStream.close();
							} catch (java.io.IOException e) {
								ThrowableExtension.printStackTrace(e);
							}
							try {
								if (outputStream != null) outputStream.close();
							} catch (java.io.IOException e) {
								ThrowableExtension.printStackTrace(e);
							}
						}

						DebugLog.verbose("DownloadManager", "===>download complete");

						// The temp file is removed when the download did not succeed.
						if (resultCode != 0 && downFile != null && downFile.exists()) {
							DebugLog.verbose("DownloadManager", ">>>>delete file when download failed-" + downFile.delete());
						}

						// Checked again so that a cancel arriving during error handling is
						// reported as a cancel.
						if (handleCancelled(task)) {
							continue;
						} else if (resultCode != 0) {
							task.listener.onError(resultCode);
							// take already removed this task, so this removes only a later-queued
							// task with the same URL, if there is one.
							taskQueue.remove(task);
						} else {
							task.listener.onComplete(task.getPath());
							taskQueue.remove(task);
						}

					}
				} catch (Exception e) {
					// 忽略异常，继续处理下一个任务
					;
				}
			}
		}

		/**
		 * Reports cancellation with code 80 and clears the listener so the task gets no further
		 * callbacks; callers skip to the next task when it returns true.
		 */
		private boolean handleCancelled(DownloadTask2 task) {
			if (task.isCancelled()) {
				taskQueue.remove(task);
				task.listener.onError(80L);
				task.listener = null;
				return true;
			}

			return false;
		}
	}

}
