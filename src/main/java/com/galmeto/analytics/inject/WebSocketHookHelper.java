/*
 * Wraps a WebSocketClient's listener so that listener callbacks pass through
 * ApmWebSocketInterceptor before they reach the client's own listener. It reads the client's
 * private engine field to get its WebSocketImpl, then reads that object's private wsl field. It
 * puts a dynamic proxy over the WebSocketListener interface in its place, and the proxy's handler
 * keeps the old listener. A failure of the three caught reflection kinds is printed and leaves wsl
 * unchanged.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.AnalyticsConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;

public class WebSocketHookHelper {

    private final static String TAG = "Analytics" + WebSocketHookHelper.class.getSimpleName();

    public static void hookWs(WebSocketClient webSocketClient) {


        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }

        try {
            Field engineField = Class.forName("org.java_websocket.client.WebSocketClient")
                    .getDeclaredField("engine");
            engineField.setAccessible(true);

            WebSocketImpl webSocketImpl = (WebSocketImpl) engineField.get(webSocketClient);

            Field wrapperWebsocketListenerField = Class.forName("org.java_websocket.WebSocketImpl")
                    .getDeclaredField("wsl");
            wrapperWebsocketListenerField.setAccessible(true);

            Object wrapperWebsocketListener = wrapperWebsocketListenerField.get(webSocketImpl);

            Class webSocketListenerClass = Class.forName("org.java_websocket.WebSocketListener");
            // Calling this twice on one client wraps the proxy in a second proxy, so each event
            // would reach the interceptor twice.
            wrapperWebsocketListenerField.set(webSocketImpl, Proxy.newProxyInstance(
                    Thread.currentThread().getContextClassLoader(),
                    new Class[]{webSocketListenerClass},
                    new WebSocketListenerHandler(wrapperWebsocketListener,
                            ApmWebSocketInterceptor.getInstance())));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
