package com.galmeto.kkcommon;

/**
 * Receives data loaded in the background; null when loading failed.
 */
public interface DataCallback<T> {

	void onResult(T data);
}
