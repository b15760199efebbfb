/*
 * Keeps at most one Connection, creating it on connect and dropping it on disconnect. While none
 * exists, send does nothing and isConnected returns false.
 */
package com.galmeto.basic.socket;

import android.content.Context;

public class ConnectionManager {

	private Context context;

	interface ConnectedListener {
		void onConnected();
	}

	ConnectedListener listener;
	private Connection.StateListener callback;
	Connection connection;

	public ConnectionManager() {
	}

	public ConnectionManager(Context context) {
		this.context = context;
	}

	public ConnectionManager send(String message) {
		if (connection != null) {
			connection.send(message);
		}
		return this;
	}
	
	public boolean isConnected(){
		return connection != null && connection.isConnected();
	}
	
	/**
	 * A missing or disconnected connection is closed and replaced by a new one. Its connected
	 * event is relayed to the listener and to the state callback field, whichever is set. A
	 * connected but paused connection is resumed instead, and a connected, unpaused one is left
	 * untouched.
	 */
	public ConnectionManager connect(String uri, PomeloCallback callback) {
		if (connection == null || !connection.isConnected()){
			if (connection != null) {
				connection.close();
			}
			connection = new Connection(context, callback);
			connection.setStateListener(new Connection.StateListener() {

				@Override
				public void onConnected() {
					if (listener != null) {
						listener.onConnected();
					}
					if (ConnectionManager.this.callback!= null) {
						ConnectionManager.this.callback.onConnected();
					}
				}
			});
			connection.connect(uri);
		}else if (connection.isPaused()){
			connection.resume();
		}
		
		return this;
	}

	/**
	 * Clearing the field makes the next connect build a fresh connection.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
