package com.galmeto.basic.net.pomelo;

import android.content.Context;

import com.galmeto.basic.socket.ConnectionManager;

import org.json.JSONObject;

/**
 * Client of the pomelo socket for the app: connects through a ConnectionManager and reports the
 * connection's events to one PomeloCallback.
 */
public class PomeloClient {

    public static final int ERROR_DISCONNECT = 1;
    public static final int ERROR_TIMEOUT = 2;

    private final ConnectionManager connectionManager;
    private PomeloCallback callback;

    public PomeloClient(Context context) {
        connectionManager = new ConnectionManager(context);
    }

    public void connect(String address, final PomeloCallback callback) {
        this.callback = callback;
        callback.onConnectStart();
        connectionManager.connect(address, new com.galmeto.basic.socket.PomeloCallback() {
            @Override
            public void onMessage(JSONObject message) {
                callback.onMessage(message);
            }

            @Override
            public void onDisconnect() {
                callback.onError(ERROR_DISCONNECT, 0);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onTimeout() {
                callback.onError(ERROR_TIMEOUT, 0);
            }

            @Override
            public void onSendFailed(int reqId, int msgTag) {
                callback.onError(reqId, msgTag);
            }

            @Override
            public void onReady() {
                callback.onConnected();
            }
        });
    }

    public void send(String message) {
        connectionManager.send(message);
    }

    public boolean isConnected() {
        return connectionManager.isConnected();
    }

    /**
     * Closes the socket without reporting its close, then tells the callback.
     */
    public void release() {
        connectionManager.disconnect();
        if (callback != null) {
            callback.onSocketRelease();
        }
    }
}
