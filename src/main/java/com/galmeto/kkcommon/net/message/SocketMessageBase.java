/*
 * Keeps one socket connection for a channel and routes its traffic. connect() tears down any
 * earlier connection, builds a SocketClient with socketListener attached, and marks the state
 * CONNECTING. When the socket opens, socketListener builds the inbound and outbound message
 * threads, copies the stored interceptors into the inbound thread and, for a positive channelId,
 * queues an enter-room message. Incoming text goes to the inbound thread and sends go through the
 * outbound thread. Before open or after release() that thread is null, so a send is only logged as
 * an error. The interceptor list lives here so that each new connection picks it up again.
 */
package com.galmeto.kkcommon.net.message;

import android.content.Context;

import com.galmeto.kkcommon.util.DebugLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SocketMessageBase {

    protected String tag = SocketMessageBase.class.getSimpleName();
    protected Context context;

    public enum ConnectionState {CONNECTING, CONNECTED, CLOSED, NONE, RELEASE}

    protected ConnectionState state = ConnectionState.NONE;

    protected MessageInThread messageInThread = null;
    protected MessageOutThread messageOutThread = null;
    /**
     * Stays null until the first addMessageListener call, and is set back to null by destroy();
     * opened() copies it into every new inbound thread.
     */
    List<MessageInterceptor> messageListeners;
    protected SocketClient webSocket = null;
    protected SocketEventDispatcher handler;
    private String url;
    private long channelId;
    private int channelType;

    protected SocketMessageBase() {
    }

    public SocketMessageBase(Context context, long channelId, int channelType) {
        DebugLog.info(tag, "SocketMessageBase init");
        // Only the application context is kept, not the passed-in one.
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.channelType = channelType;
        handler = new SocketEventDispatcher();
    }

    public SocketMessageBase(Context context, long channelId, int channelType, SocketEventDispatcher dispatcher) {
        DebugLog.info(tag, "SocketMessageBase init");
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.channelType = channelType;
        // Lets the caller supply the dispatcher that receives the connection callbacks, instead of
        // a new SocketEventDispatcher.
        handler = dispatcher;
    }

    public boolean isClosed() {
        return (state == ConnectionState.CLOSED);
    }

    public boolean isConnected() {
        return (state == ConnectionState.CONNECTED);
    }

    public void destroy() {
        // release() runs first, so the timer, threads and socket listener are dropped before the
        // socket is disconnected; the interceptors are dropped too, so a later connect() starts
        // with none.
        release();
        if (webSocket != null) {
            webSocket.disconnect();
            webSocket = null;
        }
        if (messageListeners != null) {
            messageListeners.clear();
            messageListeners = null;
        }
    }

    public void release() {
        DebugLog.info(tag, "release");
        // Besides cancelling the timer, this does not disconnect the socket, and it leaves state
        // RELEASE, so neither isClosed() nor isConnected() is true afterwards.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (null != webSocket) {
            webSocket.clearListener();
        }
        if (messageInThread != null) {
            messageInThread.release();
        }
        messageInThread = null;
        if (messageOutThread != null) {
            messageOutThread.release();
        }
        messageOutThread = null;
        state = ConnectionState.RELEASE;
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        // Does nothing until connect() has stored a url, and then reconnects to the last url
        // given.
        if (null != url) {
            connect(url);
        }
    }

    public void connect(String url) {
        // Any previous connection's threads and timer are torn down before its socket is
        // disconnected and replaced.
        release();

        if (webSocket != null) {
            webSocket.disconnect();
        }
        webSocket = null;
        this.url = url;

        DebugLog.verbose(tag, "initConnection " + url);
        handler.onReconnecting();
        try {
            webSocket = new SocketClient(url, 20000);
            DebugLog.verbose(tag, "==========1202 connecting..." + url);
            webSocket.setListener(socketListener);
            webSocket.connect();
            // Reached only when connect() returned without throwing; on any exception the state
            // stays RELEASE and the dispatcher gets onIntRange(1, -1).
            state = ConnectionState.CONNECTING;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            handler.onIntRange(1, -1);
        } catch (Exception e1) {
            e1.printStackTrace();
            handler.onIntRange(1, -1);
        }
    }

    /**
     * Both send methods drop the message, logging an error, when there is no outbound thread,
     * which is the case before the socket opens and after release().
     */
    public void sendMessage(String message) {
        DebugLog.info(tag, "sendMessage->" + message);
        if (messageOutThread != null) {
            messageOutThread.send(message);
        } else {
            DebugLog.error(tag, "mMsgOutThread null");
        }
    }

    public void sendMessageNow(String message) {
        DebugLog.info(tag, "sendMessage->" + message);
        if (messageOutThread != null) {
            messageOutThread.sendNow(message);
        } else {
            DebugLog.error(tag, "mMsgOutThread null");
        }
    }

    public String getUrl() {
        return url;
    }

    private TimerTask timeoutTask;
    /**
     * 300 * 1000 = 300000 ms, five minutes.
     */
    private final long timeoutMillis = 300 * 1000;

    private SocketListener socketListener = new SocketListener() {

        @Override
        public void opened() {
            DebugLog.info(tag, "==========1202 onOpen");
            // The state is CONNECTED before the threads exist, so isConnected() can be true while
            // messageOutThread is still null.
            state = ConnectionState.CONNECTED;
            messageInThread = new MessageInThread(context, handler);
            // Copies interceptors added before the socket opened; the null check in the condition
            // covers the case where none were ever added.
            for (int i = 0; messageListeners != null && i < messageListeners.size(); i++) {
                messageInThread.addHandler(messageListeners.get(i));
            }
            messageInThread.setName("MessageInThread:" + channelId);
            messageOutThread = new MessageOutThread(context, handler, webSocket);
            messageOutThread.setName("MessageOutThread:" + channelId);
            handler.onConnected();
            handler.onPause3();

            // The enter-room message is queued only for a positive channel id.
            if (channelId > 0) {
                String s = MessageJson.enterRoom(channelId, channelType);
                messageOutThread.send(s);
            }
            // openListener runs once the outbound thread exists, so what it sends in onOpen goes
            // out after the enter-room message.
            if (null != openListener) {
                openListener.onOpen();
            }
        }

        @Override
        public void messageReceived(String message) {
            DebugLog.info(tag, "message->" + message);

            if (messageInThread != null) {
                // Text that arrives after release(), when the inbound thread is null, is logged
                // and dropped.
                messageInThread.addMessage(message);
            } else {
                DebugLog.error(tag, "mMsgInThread null");
            }
        }

        @Override
        public void closed(int code, String reason, boolean remote) {
            state = ConnectionState.CLOSED;
            if (null != messageInThread) {
                messageInThread.setState(state);
            }

            DebugLog.error(tag, "llll 918918" + "onClose->(" + code + "," + reason + "," + remote + ")");

            // A local close with code 1000 reports nothing; a remote close, or any other code,
            // sends onIntRange(201, -1) to the dispatcher. For example, a remote close with 1000
            // is still reported.
            if (remote || code != 1000) {
                handler.onIntRange(201, -1);
            }
        }

        @Override
        public void errored(Exception error) {
            DebugLog.error(tag, "onError:" + error);
            handler.onError(error);
        }

    };

    public void addMessageListener(MessageInterceptor handler) {
        // The interceptor goes to the live inbound thread if one exists, and is also stored so
        // that later connections get it. Adding the same interceptor twice stores it twice.
        if (null != messageInThread) {
            messageInThread.addHandler(handler);
        }
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        messageListeners.add(handler);
    }

    public void removeMessageListener(MessageInterceptor handler) {
        if (null != messageInThread) {
            messageInThread.removeHandler(handler);
        }
        if (null != messageListeners) {
            // List.remove drops only the first occurrence of an interceptor that was added twice.
            messageListeners.remove(handler);
        }
    }

    /**
     * Called at the end of opened(); a listener set after the socket opens is first used on the
     * next open.
     */
    OpenListener openListener;

    public void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    public interface OpenListener {
        void onOpen();
    }

}
