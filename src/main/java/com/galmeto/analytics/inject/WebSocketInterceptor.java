/*
 * Records client-side WebSocket metrics on one lazily created instance: the URL and time of the
 * last connect, whether that client is a PomeloClient, the tag and length of the last text message
 * sent, and when a login tag was last sent. connect installs the listener hook through
 * WebSocketHookHelper. send(String) parses each outgoing text with the shared JsonParseThread
 * helper. clear drops the client, URL and last-send values but keeps mLoginTime.
 */
package com.galmeto.analytics.inject;

import android.text.TextUtils;

import com.galmeto.analytics.AnalyticsConfig;
import com.galmeto.analytics.utils.Log;
import com.galmeto.basic.socket.PomeloClient;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;

/**
 * 用于Websocket检测切面拦截
 */
public class WebSocketInterceptor {

    private final static String TAG = "Analytics" + WebSocketInterceptor.class.getSimpleName();

    private static WebSocketInterceptor instance = null;

    /**
     * Held weakly so the singleton does not keep a client alive; it is null before connect and
     * after clear, and get() may return null once the client is collected.
     */
    private WeakReference<WebSocketClient> mReference = null;

    private int mLastSendMsgTag;
    private int mLastSendMsgLength;
    private String mWsUrl;
    private long mConnectTime;

    /**
     * This field is static and is created in the private constructor. After clear() nulls it,
     * send(String) creates it again.
     */
    private static JsonParseThread mDecodeThread;

    private long mLoginTime;

    private boolean isPomelo = false;

    private WebSocketInterceptor() {
        mDecodeThread = new JsonParseThread();
    }

    public static WebSocketInterceptor getInstance() {
        if (instance == null) {
            synchronized (WebSocketInterceptor.class) {
                if (instance == null) {
                    instance = new WebSocketInterceptor();
                }
            }
        }
        return instance;
    }

    public void send(String message) {

        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }

        // Reset first so that an empty message reports length 0 and not the previous message's
        // length.
        mLastSendMsgLength = 0;
        if (mDecodeThread == null) {
            mDecodeThread = new JsonParseThread();
        }
        if (!TextUtils.isEmpty(message) && mDecodeThread != null) {
            // The tag is -1 when the text is not JSON or has no MsgTag; the stored length counts
            // UTF-16 chars, not encoded bytes.
            int msgTag = mDecodeThread.getMessageTag(message);
            mLastSendMsgLength = message.length();
            mLastSendMsgTag = msgTag;
            mDecodeThread.getRoomId(message);
            if (MessageTagConfig.matchLogin(true, msgTag)) {
                mLoginTime = System.currentTimeMillis();
                Log.d(TAG, "login message at->" + mLoginTime);
            }

        }
    }

    public void send(byte[] data) {

    }

    public void send(ByteBuffer data) {

    }

    public void connect(WebSocketClient webSocketClient, URI uri, int connectAt) {

        // The URI is logged before the analytics switch is checked, so uri must be non-null even
        // when analytics is off.
        Log.i(TAG, "onConnect->" + uri.toString());

        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }

        // Only the latest client is tracked; the old reference is cleared before it is replaced.
        if (mReference != null) {
            mReference.clear();
        }

        mWsUrl = uri.toString();
        mReference = new WeakReference<>(webSocketClient);

        if (mReference.get() != null) {
            WebSocketHookHelper.hookWs(mReference.get());
        }

        mConnectTime = System.currentTimeMillis();

        isPomelo = webSocketClient instanceof PomeloClient;
    }

    public void close() {
        Log.i(TAG, " --client  close--");
    }

    public void close(int code) {
        Log.i(TAG, " --client  close--" + code);
    }

    public void close(int code, String reason) {
        Log.i(TAG, "--client  close--" + code + "--" + reason);
    }

    public void clear() {
        mConnectTime = 0;
        if (mReference != null) {
            mReference.clear();
            mReference = null;
        }
        // -1 is the same value getMessageTag returns for a missing tag.
        mLastSendMsgTag = -1;
        mLastSendMsgLength = 0;
        mWsUrl = null;
        isPomelo = false;
        if (mDecodeThread != null) {
            mDecodeThread.interrupt();
            mDecodeThread = null;
        }
    }

    public int getLastSendMsgTag() {
        return mLastSendMsgTag;
    }

    public int getLastSendMsgLength() {
        return mLastSendMsgLength;
    }

    public long getLoginTime() {
        return mLoginTime;
    }

    public boolean isPomelo() {
        return isPomelo;
    }

    public String getWsUrl() {
        return mWsUrl;
    }

    public long getConnectTime() {
        return mConnectTime;
    }

    public static JsonParseThread getDecodeThread() {
        return mDecodeThread;
    }
}
