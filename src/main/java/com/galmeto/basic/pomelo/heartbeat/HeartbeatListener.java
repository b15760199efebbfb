package com.galmeto.basic.pomelo.heartbeat;

import org.java_websocket.framing.Framedata;

/**
 * Told by a Heartbeat when a ping is due and when no pong came back in time.
 */
public interface HeartbeatListener {

    void onHeartbeat(Framedata f);

    void onHeartbeatTimeout();
}
