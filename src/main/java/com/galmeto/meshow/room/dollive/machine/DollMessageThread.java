/*
 * Parses messages from the doll machine and tracks the coin handshake for one play. Ready makes
 * the client send a coin and starts a five-second timer. A Coin reply carrying the current
 * playRecordId cancels the timer and marks the coin inserted, while expiry reports onCoinTimeout
 * instead. Result clears the flag and asks the server for this play's outcome through
 * UserRoomRequest, passing it on through onResult. send and buildMessage serve the command
 * subclass.
 */
package com.galmeto.meshow.room.dollive.machine;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Process;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.SocketClient;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.sns.httpparser.CatchResultParser;
import com.galmeto.meshow.room.sns.request.UserRoomRequest;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class DollMessageThread extends Thread {

	protected String state = "";
	protected DollCallback listener;
	protected CountDownTimer timeoutTimer;
	protected Context context;
	private SocketClient socket;
	private boolean coinInserted;
	protected DollClient client;

	public DollMessageThread(SocketClient socket, DollClient client) {
		this.socket = socket;
		this.client = client;
	}

	public void setListener(DollCallback listener) {
		this.listener = listener;
	}

	protected void onMessage(String message) {
		// This lowers the priority of the calling thread, which from DollClient is the main
		// thread, for the duration of this call only.
		int previousPriority = Process.getThreadPriority(Process.myTid());
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			if(TextUtils.isEmpty(message)) {
				DebugLog.error("DollMessageIn", "message is empty!!!");
				return;
			}

			JSONObject json = new JSONObject(message);
			String type = json.optString("type");
			if(TextUtils.isEmpty(type) || type.equals("Wait")) {
				return;
			} else if(type.equals("Ready")) {
				JSONObject data = json.optJSONObject("data");
				client.insertCoin();
				// Each "Ready" cancels the previous timer before replacing the reference.
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				// Five seconds in total with one-second ticks that do nothing; only onFinish has
				// an effect.
				timeoutTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						if (listener != null) {
							DebugLog.info("DollMessageIn", "投币超时，投币失败");
							listener.onCoinTimeout(client.getPlayRecordId());
						}
						// Expiry leaves coinInserted false, so a later close is not reported as
						// broken.
						coinInserted = false;
					}
				};
				timeoutTimer.start();
				DebugLog.info("DollMessageIn", "开始计时");
			} else if(type.equals("State")) {
				state = json.optString("data");
			} else if(type.equals("Coin")) {
				String extra = json.optString("extra");
				// The extra is compared as text: playRecordId 123 matches extra "123", while a
				// Coin with no extra or another record id is ignored.
				if (!TextUtils.isEmpty(extra) && extra.equals("" + client.getPlayRecordId())) {
					DebugLog.info("DollMessageIn", "== 投币成功 ==");
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
					}

					if (listener != null)
						listener.onCoinInserted();

					coinInserted = true;
				}
			} else if (type.equals("Result")) {
				DebugLog.info("DollMessageIn", "opposite result => " +json.optBoolean("data"));
				coinInserted = false;
				// The listener gets the server's catch result, not this message's data boolean,
				// which is only logged.
				TaskRegistry.getInstance().submit(
						new UserRoomRequest(context, client.getLastRecordId(), client.getPlayRecordId(),
								new ResultCallback<CatchResultParser>() {
									@Override
									public void onResult(CatchResultParser catchResultParser) throws Exception {
										if (listener != null) {
											listener.onResult(catchResultParser.getCatchResult());
										}
										DebugLog.info("DollMessageIn", "self result => " + catchResultParser.getCatchResult());
									}
								}));
			} else if (type.equals("Ready")) {
				
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			Process.setThreadPriority(previousPriority);
		}
	}

	protected void send(String message){
		DebugLog.info("DollMessageIn", "send -> " + message);
		try {
			// Sends only while the socket is open; otherwise the message is logged and dropped,
			// and the caller gets no error.
			if (!socket.isClosed()){
				socket.send(message);
			}
		} catch (WebsocketNotConnectedException e) {
			ThrowableExtension.printStackTrace(e);
			DebugLog.error("DollMessageIn", "send msg exception !!!");
		}
	}

	/**
	 * Builds a JSON object with type, data and an extra holding the current time in milliseconds
	 * as a string.
	 */
	protected String buildMessage(String type, String data) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", data);
			json.put("extra", System.currentTimeMillis() + "");
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * Same shape, but extra is the given number, stored as a JSON number.
	 */
	protected String buildMessage(String type, String data, long extra) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", data);
			json.put("extra", extra);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json.toString();
	}

	/**
	 * Cancels any pending coin timer and clears the coin flag; state is kept.
	 */
	public void reset() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		coinInserted = false;
	}
	
	public boolean isCoinInserted() {
		return coinInserted;
	}
}
