/*
 * Callbacks through which SocketClient reports open, close, errors and each text message.
 */
package com.galmeto.kkcommon.net.message;

public interface SocketListener {

    void opened();

    void closed(int code, String reason, boolean remote);

    void errored(Exception e);

    void messageReceived(String message);

}
