package com.galmeto.basic.socket;

import android.content.Context;

import java.net.URISyntaxException;

/**
 * One websocket connection: a PomeloClient for the socket, an OutboundThread for sending and an
 * InboundThread that parses what arrives and hands it to the PomeloCallback.
 */
public class Connection implements SocketCallback {

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    public enum State {
        CONNECTING, CONNECTED, PAUSED, CLOSED
    }

    public interface StateListener {
        void onConnected();
    }

    private Context context;
    private PomeloCallback callback;
    private StateListener stateListener;
    private PomeloClient client;
    private InboundThread inbound;
    private OutboundThread outbound;
    private volatile State state = State.CLOSED;

    public Connection(Context context, PomeloCallback callback) {
        this.context = context;
        this.callback = callback;
        this.inbound = new InboundThread(callback);
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void connect(String uri) {
        try {
            client = new PomeloClient(context, uri, CONNECT_TIMEOUT);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        client.setListener(this);
        outbound = new OutboundThread(context, callback, client);
        state = State.CONNECTING;
        client.connect();
    }

    public void send(String message) {
        if (outbound != null) {
            outbound.dispatch(message);
        }
    }

    /**
     * A paused connection is still open.
     */
    public boolean isConnected() {
        return state == State.CONNECTED || state == State.PAUSED;
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public void resume() {
        if (state == State.PAUSED) {
            setState(State.CONNECTED);
        }
    }

    public void close() {
        setState(State.CLOSED);
        if (client != null) {
            client.disconnect();
            client.release();
            client = null;
        }
    }

    private void setState(State state) {
        this.state = state;
        inbound.setState(state);
    }

    @Override
    public void onOpen() {
        setState(State.CONNECTED);
        if (stateListener != null) {
            stateListener.onConnected();
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void onMessage(String message) {
        inbound.dispatch(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        setState(State.CLOSED);
        if (callback != null) {
            callback.onDisconnect();
        }
    }

    /**
     * An error on a socket that stays open pauses the connection until resume; on a socket that
     * is not open it is reported as a failed connection.
     */
    @Override
    public void onError(Exception ex) {
        if (client != null && client.isOpen()) {
            setState(State.PAUSED);
        } else {
            setState(State.CLOSED);
        }
        if (callback != null) {
            callback.onError(ex);
        }
    }
}
