/*
 * Receives the connection's open, text message, close and error events.
 */
package com.galmeto.basic.socket;

public interface SocketCallback {

    void onOpen();

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);
}
