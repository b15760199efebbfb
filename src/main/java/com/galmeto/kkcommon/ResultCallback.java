/*
 * Callback that receives one result of type T through onResult.
 */
package com.galmeto.kkcommon;

public interface ResultCallback<T> {
	void onResult(T t);
}
