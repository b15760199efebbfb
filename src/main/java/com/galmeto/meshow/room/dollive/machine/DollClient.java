/*
 * Connects to a doll machine over a TLS websocket and relays its traffic. connect builds a
 * SocketClient and attaches socketListener. When the socket opens, a DollCommandThread is created
 * around it, incoming messages are posted to the main-looper handler and fed to that thread, and
 * the control methods forward commands to it. playRecordId and lastRecordId live here, and the
 * thread reads them when it sends a coin and when it asks for a round's result. disconnect tears
 * this down and zeroes both ids.
 */
package com.galmeto.meshow.room.dollive.machine;

import android.content.Context;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.SocketClient;
import com.galmeto.kkcommon.net.message.SocketListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.FollowRequest;

import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * websocket for dollive client
 */
public class DollClient {
	private String url;
	protected String tag = DollClient.class.getSimpleName();
	/**
	 * Null until the first socket opens, so every control method does nothing before then;
	 * disconnect resets it but does not clear it.
	 */
	protected DollCommandThread messageThread = null;
	protected SocketClient socket = null;
	protected long playRecordId;
	private long lastRecordId;
	protected DollCallback listener;
	protected Context context;
	protected Handler handler;

	protected DollClient() {}

	public DollClient(Context context) {
		this.context = context.getApplicationContext();
		// Main-looper handler; each socketListener callback posts its work through it.
		handler = new Handler(context.getMainLooper());
	}

	private void closeSocket() {
		if (socket != null) {
			socket.clearListener();
			socket.disconnect();
		}
	}

	public void disconnect() {
		// The Close command is sent only while the socket is still open and before closeSocket
		// runs, since send drops messages on a closed socket.
		if (messageThread != null && socket != null && !socket.isClosed() ) {
			messageThread.close();
		}

		closeSocket();
		if (messageThread != null) {
			messageThread.reset();
		}
		// Discards posted work that has not yet run, such as queued message parsing or onClosed
		// handling.
		handler.removeCallbacksAndMessages(null);
		socket = null;
		playRecordId = 0;
		lastRecordId = 0;
	}

	public void setListener(DollCallback listener) {
		this.listener = listener;
	}

	public void setPlayRecordId(long playRecordId) {
		this.playRecordId  = playRecordId;
		DebugLog.info("dollxlg", "setPlayRecordId => " + playRecordId);
	}

	public long getPlayRecordId() {
		return playRecordId;
	}

	public void setLastRecordId(long lastRecordId) {
		this.lastRecordId = lastRecordId;
	}

	public long getLastRecordId() {
		return lastRecordId;
	}
	
	private SocketListener socketListener = new SocketListener(){
		@Override
		public void opened() {
			DebugLog.info(tag, "==connected==");
	    	// A new command thread for each opened connection; it captures the listener set at
	    	// this moment, so a later setListener on the client does not reach it.
	    	messageThread = new DollCommandThread(socket, DollClient.this);
	    	messageThread.setName("DollPlayer");
	    	messageThread.setListener(listener);
	    	if(listener != null)
	    		handler.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				listener.onConnected();
	    			}
	    		});
		}

		@Override
		public void messageReceived(final String message) {
			DebugLog.info(tag, "accept -> "  + message);
			// Parsing runs on the main looper; a message that arrives when no thread exists is
			// logged and dropped.
			if(messageThread != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						messageThread.onMessage(message);
					}
				});
			} else {
				DebugLog.error(tag, "n null");
			}
		}

		@Override
		public void closed(final int code, final String reason, final boolean remote) {
			DebugLog.error(tag, "llll onClose->(" + code + "," + reason + "," + remote + ")");
			// The whole runnable, including the close-code handling below, is posted only when a
			// listener is set.
			if(listener != null)
				handler.post(new Runnable() {@Override
					public void run() {
					listener.onClosed();
					// Close code 4342 submits a FollowRequest for the current playRecordId, and
					// 4347 shows the account verification failure toast; other codes do nothing
					// extra.
					switch (code) {
						case 4342:
							TaskRegistry.getInstance().submit(new FollowRequest(DollClient.this.context, playRecordId, null));
							break;
						case 4347:
							CommonUtil.showToastSafely(context.getString(R.string.kk_account_verify_fail));
							break;
						default:
							break;
					}

					// After onClosed, a close while a coin counts as inserted is also reported as
					// broken, through a toast and onBroken.
					if (messageThread != null && messageThread.isCoinInserted()) {
						CommonUtil.showToastSafely(context.getString(R.string.kk_doll_machine_broken));
						if (listener != null) {
							listener.onBroken();
						}
						DebugLog.info(tag, "onUnNormalClosed");
					}

				}

				});
		}

		@Override
		public void errored(final Exception error) {
			DebugLog.error(tag, "onError:" + error);
			if(listener != null)
				handler.post(new Runnable() {@Override
					public void run() {
						listener.onError(error);
				}
				});
		}
	};
	
	public void connect(String  url) {
		closeSocket();
		this.url = url;
		try {
			socket = new SocketClient(url, 20000);
			DebugLog.info(tag, "connecting... -> " + url);
			socket.setListener(socketListener);
			// The TLS context uses the default key managers, trust managers and random source; its
			// factory supplies the raw socket the client connects over.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
			SSLSocketFactory sf = sslContext.getSocketFactory();
			socket.setSocket(sf.createSocket());
			socket.connect();
		} catch (final URISyntaxException e) {
			ThrowableExtension.printStackTrace(e);
			socketListener.errored(e);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
			socketListener.errored(e);
		}
	}

	public boolean isCoinInserted() {
		return messageThread != null ? messageThread.isCoinInserted() : false;
	}
	
	public void insertCoin() {
		if (messageThread != null)
			messageThread.insertCoin();
	}
	
	public void moveLeft() {
		if (messageThread != null)
			messageThread.moveLeft();
	}

	public void moveRight() {
		if (messageThread != null)
			messageThread.moveRight();
	}

	public void moveUp() {
		if (messageThread != null)
			messageThread.moveUp();
	}

	public void moveDown() {
		if (messageThread != null)
			messageThread.moveDown();
	}

	public void stopMove() {
		if (messageThread != null)
			messageThread.stopMove();
	}

	public void grab() {
		if (messageThread != null)
			messageThread.grab();
	}

	public void close() {
		if (messageThread != null)
			messageThread.close();
	}

}
