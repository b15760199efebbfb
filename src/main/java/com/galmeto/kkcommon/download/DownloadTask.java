/*
 * Carries one download's URL, target path, cancel flag, and the tag and context used for progress
 * updates; the flag starts false.
 */
package com.galmeto.kkcommon.download;

import android.content.Context;

/**
 * download task
 */
@Deprecated
public class DownloadTask {
	/**
	 * download url address
	 */
	private String url = "";
	/**
	 * download file save path
	 */
	private String path = "";
	/**
	 * cancel the task
	 */
	private boolean cancelled;

	/**
	 * view to show download progress
	 */
	private Object tag;
	
	private Context context;


	public DownloadTask(String downloadUrl, String downloadPath) {
		this.url = downloadUrl;
		this.path = downloadPath;
		cancelled = false;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public String getUrl() {
		return url;
	}
	
	public String getPath() {
		return path;
	}
	
	public Object getTag(){
		return tag;
	}
	
	public Context getContext(){
		return context;
	}

	/**
	 * Two tasks are equal when they have the same URL and this task is not cancelled. The path is
	 * ignored, so tasks for one URL to two different paths count as duplicates in the manager's
	 * queue.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadTask
				&& this.url != null
				&& this.url.equals(((DownloadTask) o).getUrl()) && !cancelled;
	}
}
