/*
 * Adapts the Java-WebSocket client to a single SocketListener, forwarding each of the four
 * WebSocketClient events only while a listener is set. The constructor uses the Draft_17
 * handshake, no extra headers, and timeOut as the connect timeout.
 */
package com.galmeto.kkcommon.net.message;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {
    private SocketListener listener;

    /**
     * Throws URISyntaxException for a malformed serverUri; no connection starts until connect is
     * called on the base client.
     */
    public SocketClient(String serverUri, int timeOut) throws URISyntaxException {
        super(new URI(serverUri), new Draft_17(), null, timeOut);
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * 释放资源，关闭连接
     */
    public void disconnect() {
        // Clearing the listener first means the close triggered here is not reported through
        // closed.
        this.listener = null;
        close();
    }

    @Override
    public void onMessage(String message) {
        // The field is read once into a local, so a disconnect on another thread between the check
        // and the call cannot cause a null dereference.
        SocketListener current = listener;
        if (current != null) {
            current.messageReceived(message);
        }
    }

    @Override
    public void onError(Exception ex) {
        SocketListener current = listener;
        if (current != null) {
            current.errored(ex);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        SocketListener current = listener;
        if (current != null) {
            current.opened();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        SocketListener current = listener;
        if (current != null) {
            current.closed(code, reason, remote);
        }
    }

    /**
     * Detaches the listener but, unlike disconnect, leaves the connection open.
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

}
