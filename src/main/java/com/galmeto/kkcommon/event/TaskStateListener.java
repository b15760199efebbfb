package com.galmeto.kkcommon.event;

/**
 * Told when a background task begins, ends or is cancelled.
 */
public interface TaskStateListener {

	void onBegin();

	void onEnd();

	void onCancel();
}
