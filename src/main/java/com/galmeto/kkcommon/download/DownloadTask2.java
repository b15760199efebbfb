/*
 * Describes one download for DownloadManager3: source URL, target path, listener and a cancelled
 * flag. cancel asks the manager to cancel by URL, which flags the matching queued or running task,
 * and that need not be this object.
 */
package com.galmeto.kkcommon.download;

import android.content.Context;
import android.text.TextUtils;

public class DownloadTask2 {

	private String url = "";
	private String path = "";

	DownloadListener2 listener;
	private Object tag;
	private Context context;
	private boolean cancelled;

	public DownloadTask2(String url, String path) {
		this.url = url;
		this.path = path;
		this.cancelled = false;

		// The no-op listener lets the worker call every callback without null checks.
		this.listener = new DownloadListener2() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(long code) {

			}

			@Override
			public void onComplete(String path) {

			}
		};
	}

	public DownloadTask2(String url, String path, DownloadListener2 listener) {
		this.url = url;
		this.path = path;
		this.cancelled = false;

		this.listener = listener;
	}

	public void cancel() {
		if (!TextUtils.isEmpty(url)) {
			DownloadManager3.getInstance().cancelDownload(url);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void markCancelled() {
		cancelled = true;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public Object getTag() {
		return tag;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by URL, but a cancelled task equals nothing, so queue contains and remove
		// calls that pass it as the argument find no match.
		return obj instanceof DownloadTask2 && url != null && url.equals(((DownloadTask2) obj).getUrl()) && !cancelled;
	}

	public interface DownloadListener2 {
		void onStart();

		void onComplete(String path);

		void onError(long code);
	}
}
