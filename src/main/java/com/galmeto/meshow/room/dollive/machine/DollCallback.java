/*
 * Callbacks for connection, coin, result and breakdown events, raised by DollClient and
 * DollMessageThread.
 */
package com.galmeto.meshow.room.dollive.machine;

public interface DollCallback {
	public void onConnected();

	public void onClosed();

	public void onError(Exception e);

	public void onCoinInserted();

	public void onCoinTimeout(long playRecordId);

	public void onResult(boolean result);

	public void onBroken();
}
