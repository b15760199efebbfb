/*
 * Keeps one shared socket connection to the pomelo server and relays its events to registered
 * PomeloListener objects. initApplicationContext must run before getInstance, because the field
 * initializers build the main-looper Handler and the PomeloClient from the static application
 * context. connect fetches the socket address through an SnsServerUrlRequest when none is cached,
 * then hands this object to PomeloClient as its callback. Connection callbacks are reposted to the
 * main thread, and incoming JSON goes to PomeloMsgDispatcher on that thread. Messages sent while
 * disconnected are queued and start a reconnect, with at most three attempts; onConnected flushes
 * the queue, and destroy or any error releases the client and resets the counters, flags and
 * queue.
 */
package com.galmeto.meshow.room.one;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.basic.net.pomelo.PomeloCallback;
import com.galmeto.basic.net.pomelo.PomeloClient;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.one.pomelo.PomeloListener;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgDispatcher;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.room.sns.httpparser.WsAddressParser;
import com.galmeto.meshow.room.sns.request.SnsServerUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This object is the PomeloCallback passed to PomeloClient.connect, so its on* methods are invoked
 * by the client.
 */
public class PomeloManager implements PomeloCallback {
    private static final String logTag = "1v1_GalmetoPomelo";

    /**
     * Must be set by initApplicationContext before the first getInstance, because the instance
     * field initializers read it.
     */
    private static Application appContext;

    /**
     * reconnect() calls connect only while reconnectCount is below this value, so at most three
     * attempts run between resets by onConnected or destroy.
     */
    private static final int MAX_RECONNECT_COUNT = 3;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PomeloManager instance;
    /**
     * The same list object is handed to msgDispatcher, so listeners added here are also seen
     * there; both iterate it inside runnables posted to the main looper.
     */
    private List<PomeloListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper; every listener callback is posted through it, so listeners run on
     * the UI thread.
     */
    private Handler handler = new Handler(appContext.getMainLooper());
    private PomeloMsgDispatcher msgDispatcher = new PomeloMsgDispatcher(listeners,handler);
    private PomeloClient pomeloClient = new PomeloClient(appContext);
    /**
     * True from connect until onConnected, destroy or an empty address result; it stops
     * sendMessage, reconnect and connect from starting a second attempt.
     */
    private boolean connecting;
    private boolean videoEnabled;
    private int reconnectCount;
    /**
     * Messages sent while disconnected, in send order; every access synchronizes on the list
     * itself.
     */
    private List<String> pendingMessages = new ArrayList<>();
    /**
     * Cached after the first successful address lookup and not cleared by destroy, so later
     * connects skip the lookup.
     */
    private String socketAddress;

    public static void initApplicationContext(Application context) {
        DebugLog.info(logTag, "initApplicationContext");
        appContext = context;
    }

    /**
     * Throws IllegalArgumentException if initApplicationContext has not run; otherwise builds the
     * single instance once.
     */
    public static PomeloManager getInstance() {
        if (appContext == null) {
            throw new IllegalArgumentException("ApplicationContext not inited");
        }
        if (instance == null) {
            synchronized (PomeloManager.class) {
                if (instance == null) {
                    instance = new PomeloManager();
                }
            }
        }
        return instance;
    }

    private PomeloManager() {
    }

    public void addListener(PomeloListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PomeloListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * When connected, an empty message is dropped. When disconnected, the message is queued, even
     * if empty, and a reconnect starts unless one is already running. Example: two sends while
     * offline queue both messages; the first calls reconnect, which sets connecting, and the
     * second only logs that the socket is connecting.
     */
    public void sendMessage(String message) {
        if (isConnected()) {
            if (!TextUtils.isEmpty(message)) {
                pomeloClient.send(message);
            }
        } else {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
            if (!connecting) {
                DebugLog.warn(logTag, "socket not connected, try connect");
                reconnect();
            } else {
                DebugLog.warn(logTag, "socket is connecting");
            }
        }
    }

    @Override
    public void onConnected() {
        DebugLog.info(logTag, "onConnected");
        // Clearing these first lets the flush below, and any later drop, start fresh reconnect
        // attempts.
        connecting = false;
        reconnectCount = 0;
        // Listener callbacks are posted to the main looper, so they run on the UI thread after
        // they are dequeued, not inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PomeloListener listener : listeners) {
                    listener.onConnected();
                }
            }
        });

        // bindUser goes through sendMessage, so on a live socket the bind message is sent before
        // the queued messages below.
        if (!CommonSettings.getInstance().isLoginRequired()) {
            PomeloMsgSender.bindUser();
        }

        // Each queued message goes through sendMessage again; the queue is copied and emptied
        // first, so a message queued again when the socket drops during the loop stays queued.
        List<String> queued;
        synchronized (pendingMessages) {
            queued = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
        }
        for (String msg : queued) {
            DebugLog.info(logTag, "delay send => " + msg);
            sendMessage(msg);
        }
    }

    @Override
    public void onConnectStart() {
        DebugLog.info(logTag, "onConnectStart");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PomeloListener listener : listeners) {
                    listener.onConnectStart();
                }
            }
        });
    }

    @Override
    public void onSocketRelease() {
        DebugLog.info(logTag, "onSocketRelease");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PomeloListener listener : listeners) {
                    listener.onSocketRelease();
                }
            }
        });
    }

    @Override
    public void onError(final int type, final int functionId) {
        DebugLog.error(logTag, "onError type = " + type + ", functionId = " + functionId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PomeloListener listener : listeners) {
                    listener.onError(type, functionId);
                }
            }
        });
        // The connection is torn down right after the error is posted; destroy also drops queued
        // messages. Nothing here reconnects, so a later sendMessage, reconnect or connect call
        // must start again.
        destroy();
    }

    @Override
    public void onError(final Exception e) {
        DebugLog.error(logTag, "onError");
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PomeloListener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
        destroy();
    }

    @Override
    public void onMessage(final JSONObject reqData) {
        // Dispatch runs on the main thread; any exception from parsing or from a listener is
        // printed and does not propagate out of the runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    msgDispatcher.dispatch(reqData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void disableVideo(int code) {
        videoEnabled = false;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    /**
     * Reflects the dispatcher's flag, which is set by live-notify replies and cleared by actor
     * close or destroy.
     */
    public boolean isLiveActive() {
        return msgDispatcher.isLiveActive();
    }

    public boolean isLiveInactive() {
        return !isLiveActive();
    }

    public boolean isConnected() {
        if (pomeloClient != null) {
            return pomeloClient.isConnected();
        }
        return false;
    }

    /**
     * Returns early while an attempt is pending. Example: starting from reconnectCount 0, three
     * calls, each made after the previous attempt ended without onConnected or destroy, run
     * connect at counts 0, 1 and 2; a fourth call only logs that reconnecting stopped.
     */
    public void reconnect() {
        if (connecting) {
            DebugLog.info(logTag, "reconnect but isConnecting...");
            return;
        }
        if (reconnectCount < MAX_RECONNECT_COUNT) {
            connect();
            DebugLog.info(logTag, "reconnect count => " + reconnectCount);
            // Incremented even when connect returns early because the socket was already
            // connected.
            reconnectCount++;
        } else {
            DebugLog.warn(logTag, "stop reconnect !!!");
        }
    }

    /**
     * Sets connecting only when the socket is not connected and no attempt is running, so a second
     * call during an attempt returns immediately.
     */
    public void connect() {
        if (!isConnected()) {
            if (connecting) {
                return;
            }
            connecting = true;
        }
        DebugLog.info(logTag, "isConnecting = " + connecting);
        // Covers a socket that was already connected on entry; connecting is left unchanged in
        // that case.
        if (isConnected()) {
            DebugLog.info(logTag, "pomelo isConnected");
            return;
        }
        // First connect: the address is fetched asynchronously through TaskRegistry, and the
        // callback connects once a non-empty address arrives.
        if (TextUtils.isEmpty(socketAddress)) {
            DebugLog.info(logTag, "begin connect.....");
            SnsServerUrlRequest reqParser = new SnsServerUrlRequest(new ResultCallback<WsAddressParser>() {
                @Override
                public void onResult(WsAddressParser parser) throws Exception {
                    socketAddress = parser.getWsAddress();
                    DebugLog.info(logTag, "get address success ==> " + socketAddress);
                    if (!TextUtils.isEmpty(socketAddress)) {
                        DebugLog.info(logTag, "connect.....");
                        pomeloClient.connect(socketAddress, PomeloManager.this);
                    } else {
                        // An empty address clears connecting, so a later send or reconnect can
                        // retry the lookup.
                        connecting = false;
                    }
                }
            });
            TaskRegistry.getInstance().submit(reqParser);

        } else {
            DebugLog.info(logTag, "WS is already, just connect => " + socketAddress);
            // With a cached address, the client connects straight away with this object as its
            // callback.
            pomeloClient.connect(socketAddress, this);
        }
    }

    /**
     * Acts only when connected; a call made while an attempt is in progress logs and leaves that
     * attempt running.
     */
    public void disconnect() {
        if (isConnected()) {
            DebugLog.info(logTag, "====disConnect====");
            destroy();
        } else {
            DebugLog.info(logTag, "disConnect but not connected!");
        }
    }

    /**
     * Releases the client and resets the reconnect count, the flags, the queued messages and the
     * dispatcher's live flag; socketAddress and listeners are kept.
     */
    public void destroy() {
        DebugLog.info(logTag, "destroy");
        if (pomeloClient != null) {
            pomeloClient.release();
        }
        reconnectCount = 0;
        connecting = false;
        videoEnabled = false;
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        msgDispatcher.setLiveActive(false);
    }

}
