package com.galmeto.meshow.room;

/**
 * Callback with one method that receives a single String value.
 */
public interface StringCallback {
	void onValue(String value);
}
