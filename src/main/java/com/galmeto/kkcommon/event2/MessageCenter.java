/*
 * Process-wide publish/subscribe hub: a listener registers and gets a generated string id, and
 * dispatch queues each AppMessage on a Handler bound to the main looper, which calls every
 * registered listener's onMsg in turn. dispatch intercepts a few result codes to show a toast or
 * start platform login, either before delivery or instead of it. The listener map is guarded by
 * lock both when it changes and while messages are delivered, so registration from other threads
 * cannot interleave with delivery.
 */
package com.galmeto.kkcommon.event2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MessageCenter {
	public interface MessageListener {
		void onMsg(AppMessage msg);
	}

	/** The same listener under the names some screens implement. */
	public interface OnEventListener extends MessageListener {
	}

	public interface OnMsgBusListener extends MessageListener {
	}

	private static MessageCenter instance = null;
	/**
	 * Maps each generated id to a listener; one listener sits under at most one id, because
	 * registerListener returns the existing id for an equal listener.
	 */
	private HashMap<String, MessageListener> listeners = null;
	private Object lock = new Object();
	private Handler handler;
	private final int messageWhat = 1;

	private MessageCenter() {
		listeners = new HashMap<String, MessageListener>();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Delivers every messageWhat message to all registered listeners on the main
				// looper, iterating a copy taken under lock, so a listener may register or
				// unregister from inside onMsg.
				if (msg == null || lock == null || listeners == null) {
					return;
				}
				switch (msg.what) {
				case messageWhat:

					synchronized (lock) {
						if (!listeners.isEmpty()) {
							for (Map.Entry<String, MessageListener> e : new HashMap<String, MessageListener>(
									listeners).entrySet()) {
								if (e.getValue() != null) {
									e.getValue().onMsg((AppMessage) msg.obj);
								}
							}
						}
					}

					break;
				}
			}
		};

	}

	public static MessageCenter getInstance() {
		if (instance == null) {
			synchronized (MessageCenter.class) {
				if (instance == null) {
					instance = new MessageCenter();
				}
			}
		}
		return instance;

	}

	public String registerListener(MessageListener listener) {

		synchronized (lock) {
			// Registering a listener that equals one already present returns its existing id
			// instead of adding a duplicate.
			if (listeners != null && listeners.containsValue(listener)) {
				for (String key : listeners.keySet()) {
					if (listeners.get(key).equals(listener)) {
						return key;
					}
				}
			}

			String id = generateId();
			// generateId repeats within one millisecond, so this loops until it produces an id
			// that is not in use.
			while (listeners.containsKey(id)) {
				id = generateId();
			}
			ListenerEntry listenerEntry = new ListenerEntry(id, listener);
			listeners.put(listenerEntry.getId(), listenerEntry.getListener());

			return id;
		}
	}

	/**
	 * An unknown or null id leaves the map unchanged.
	 */
	public void unregisterListener(String id) {
		synchronized (lock) {
			if (listeners != null && listeners.size() > 0) {
				listeners.remove(id);
			}
		}
	}

	public String register(MessageListener listener) {
		return registerListener(listener);
	}

	public void unregister(String id) {
		unregisterListener(id);
	}

	public int post(AppMessage appMsg) {
		return dispatch(appMsg);
	}

	public int sendMessage(AppMessage appMsg) {
		return dispatch(appMsg);
	}

	/**
	 * Always returns 0. An rc of 20001007 posts the kk_interface_stop_use toast and still delivers
	 * the message. 20001011 posts the kk_interface_limited toast and 30001007 launches platform
	 * login, and both return without delivery. Toasts go through the handler so they show on the
	 * main thread.
	 */
	public int dispatch(final AppMessage appMsg) {

		if (appMsg.getRc() == 20001007L) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtil.showShortToastById(KKCommonApplication.getInstance(), R.string.kk_interface_stop_use);
				}
			});

		} else if (appMsg.getRc() == 20001011L) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtil.showShortToastById(KKCommonApplication.getInstance(), R.string.kk_interface_limited);
				}
			});
			return 0;
		} else if (appMsg.getRc() == 30001007L) {
			CommonUtil.launchPlatformLogin();
			return 0;
		}

		synchronized (MessageCenter.this.lock) {
			// Delivery is asynchronous: the message is only queued here, and listeners run later
			// in handleMessage on the main looper.
			Message msg = handler.obtainMessage(messageWhat);
			msg.what = messageWhat;
			msg.obj = appMsg;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			return 0;
		}

	}

	/**
	 * Builds a 32 hex-digit id with dashes after digits 8, 12, 16 and 20 (8-4-4-4-12). The seed is
	 * the current millisecond, so calls within one millisecond repeat ids, which the caller's
	 * retry loop absorbs only once time advances. nextInt(16) keeps each digit in 0..15.
	 */
	private String generateId() {
		Random random = new Random(new Date().getTime());
		String id = "";
		for (int i = 0; i < 32; i++) {
			char c = (char) random.nextInt(16);
			// 如果是数字
			if (c < 10) {
				c += '0';
			} else {
				c += ('a' - 10);
			}

			id += c;
			if (i == 7 || i == 11 || i == 15 || i == 19) {
				id += "-";
			}
		}
		return id;
	}

	/**
	 * Pairs an id with its listener only while registerListener inserts it; the map keeps just the
	 * two values.
	 */
	class ListenerEntry {
		String id;
		MessageListener listener;

		ListenerEntry(String id, MessageListener listener) {
			this.id = id;
			this.listener = listener;
		}

		public String getId() {
			return id;
		}

		public MessageListener getListener() {
			return listener;
		}

	}

}
