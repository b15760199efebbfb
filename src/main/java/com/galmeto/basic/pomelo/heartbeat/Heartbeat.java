package com.galmeto.basic.pomelo.heartbeat;

import org.java_websocket.framing.PingFrame;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a ping every "heartbeat" seconds of the server's settings and reports a timeout when no
 * pong has come back for "timeout" seconds (twice the interval when the settings give none).
 */
public class Heartbeat {

    private static final int DEFAULT_INTERVAL = 30;

    private final HeartbeatListener listener;
    private final long interval;
    private final long timeout;
    private final Timer timer = new Timer("pomelo-heartbeat", true);
    private volatile long lastPong;

    public Heartbeat(String settings, HeartbeatListener listener) throws JSONException {
        this.listener = listener;
        JSONObject json = new JSONObject(settings);
        int seconds = json.optInt("heartbeat", DEFAULT_INTERVAL);
        if (seconds <= 0) {
            seconds = DEFAULT_INTERVAL;
        }
        interval = seconds * 1000L;
        timeout = json.optInt("timeout", seconds * 2) * 1000L;
        lastPong = System.currentTimeMillis();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, interval, interval);
    }

    private void tick() {
        if (System.currentTimeMillis() - lastPong > timeout) {
            stop();
            listener.onHeartbeatTimeout();
            return;
        }
        PingFrame ping = new PingFrame();
        listener.onHeartbeat(ping);
    }

    public void onPong() {
        lastPong = System.currentTimeMillis();
    }

    public void stop() {
        timer.cancel();
    }
}
