/*
 * Invocation handler behind the proxy that WebSocketHookHelper installs as a WebSocketImpl's
 * listener. While analytics is on, each call first reports eight callback kinds to the APM
 * listener: open, ping, pong, message, closing, close, close-initiated and error. It then forwards
 * the same method and arguments to the wrapped listener and returns its result. Other methods,
 * such as the handshake, address and write-demand calls, go only to the wrapped listener. Because
 * reporting comes before forwarding, the APM listener sees each event before the wrapped listener
 * does.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.AnalyticsConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketListener;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.Handshakedata;

public class WebSocketListenerHandler implements InvocationHandler {

    private final static String TAG = "----Hook----" + WebSocketListenerHandler.class.getSimpleName();

    /**
     * The listener that the proxy replaced; every call is forwarded to it whatever the analytics
     * switch says.
     */
    private Object mBase;

    /**
     * When this is null nothing is reported, but forwarding still happens.
     */
    private WebSocketListener mApmInterceptListener;


    public WebSocketListenerHandler(Object base, WebSocketListener apmWebSocketInterceptor) {
        this.mBase = base;
        this.mApmInterceptListener = apmWebSocketInterceptor;
    }

    private final static String GET_FLASH_POLICY = "getFlashPolicy";
    private final static String GET_LOCAL_SOCKET_ADDREDD = "getLocalSocketAddress";
    private final static String GET_REMOTE_SOCKET_ADDREDD = "getRemoteSocketAddress";
    private final static String HANDSHAKE_RECEIVED_AS_CLIENT = "onWebsocketHandshakeReceivedAsClient";
    private final static String HANDSHAKE_RECEIVED_AS_SERVER = "onWebsocketHandshakeReceivedAsServer";
    private final static String HANDSHAKE_SENT_AS_CLIENT = "onWebsocketHandshakeSentAsClient";
    private final static String OPEN = "onWebsocketOpen";
    private final static String MESSAGE = "onWebsocketMessage";
    private final static String PING = "onWebsocketPing";
    private final static String PONG = "onWebsocketPong";
    private final static String ERROR = "onWebsocketError";
    private final static String CLOSE = "onWebsocketClose";
    private final static String CLOSING = "onWebsocketClosing";
    private final static String MESSAGE_FRAGMENT = "onWebsocketMessageFragment";
    private final static String CLOSE_INITIATED = "onWebsocketCloseInitiated";
    private final static String ON_WRITE_DEMAND = "onWriteDemand";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        if (AnalyticsConfig.isAnalyticOn() && mApmInterceptListener != null) {
            // Dispatch is by method name alone, and the casts follow WebSocketListener's parameter
            // order, so args[0] is always the socket.
            String stubFuncName = method.getName();
            if (OPEN.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketOpen(
                        (WebSocket) args[0], (Handshakedata) args[1]);
            } else if (PING.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketPing(
                        (WebSocket) args[0], (Framedata) args[1]);
            } else if (PONG.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketPong(
                        (WebSocket) args[0], (Framedata) args[1]);
            } else if (MESSAGE.equals(stubFuncName)) {
                // A message payload that is neither String nor ByteBuffer is not reported, but it
                // is still forwarded below.
                if (args[1] instanceof String) {
                    mApmInterceptListener.onWebsocketMessage(
                            (WebSocket) args[0], (String) args[1]);
                } else if (args[1] instanceof ByteBuffer) {
                    mApmInterceptListener.onWebsocketMessage(
                            (WebSocket) args[0], (ByteBuffer) args[1]);
                }
            } else if (CLOSING.equals(stubFuncName)) {
                // The int and boolean casts unbox the Integer and Boolean that reflection passes
                // for primitive parameters.
                mApmInterceptListener.onWebsocketClosing(
                        (WebSocket) args[0], (int) args[1], (String) args[2], (boolean) args[3]);
            } else if (CLOSE.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketClose(
                        (WebSocket) args[0], (int) args[1], (String) args[2], (boolean) args[3]);
            } else if (CLOSE_INITIATED.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketCloseInitiated(
                        (WebSocket) args[0], (int) args[1], (String) args[2]);
            } else if (ERROR.equals(stubFuncName)) {
                mApmInterceptListener.onWebsocketError(
                        (WebSocket) args[0], (Exception) args[1]);
            }
        }

        // An exception thrown by the original listener is printed and rethrown to the caller.
        Object invokeResult = null;
        try {
            // If reporting above throws, this line is never reached and the wrapped listener
            // misses the event.
            invokeResult = method.invoke(this.mBase, args);
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            // The target exception is thrown instead of its wrapper, so the caller sees the
            // listener's own exception type.
            throw ex.getTargetException();
        }

        return invokeResult;
    }

}
