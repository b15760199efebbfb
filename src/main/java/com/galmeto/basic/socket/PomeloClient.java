/*
 * Runs a WebSocket connection that sends a versioned handshake on open and decodes binary packets
 * by type, forwarding the resulting text to a SocketCallback. The handshake sends the version from
 * a stored earlier reply, or "0" when none is stored, and loads that reply's protos into the
 * shared ProtoBuf decoder. A type 1 reply with code 200 and protos replaces the decoder's protos
 * and the stored reply. A type 3 packet creates the heartbeat, whose ticks send frames and whose
 * timeout closes the socket.
 */
package com.galmeto.basic.socket;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.basic.core.util.ProtoStore;
import com.galmeto.basic.pomelo.exception.PomeloException;
import com.galmeto.basic.pomelo.heartbeat.Heartbeat;
import com.galmeto.basic.pomelo.heartbeat.HeartbeatListener;
import com.galmeto.basic.pomelo.protobuf.ProtoBuf;
import com.galmeto.basic.pomelo.protocol.MessageProtocol;
import com.galmeto.basic.pomelo.protocol.PackageProtocol;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class PomeloClient extends WebSocketClient implements HeartbeatListener {

    private String tag = getClass().getSimpleName();

    private Context context;

    /**
     * Set to null by disconnect and release, after which no events reach the caller.
     */
    private SocketCallback listener;

    /**
     * Persists the latest successful handshake reply so the next connection can send its version.
     */
    private ProtoStore versionStore;
    private  Heartbeat heartbeat;

    /**
     * timeout is passed as the WebSocket connect timeout; a malformed uri throws
     * URISyntaxException.
     */
    public PomeloClient(Context context, String uri, int timeout) throws URISyntaxException {
        super(new URI(uri), new Draft_17(), null, timeout);
        this.context = context;
        versionStore = new ProtoStore(context);
    }

    public void setListener(SocketCallback listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared before close, so the resulting onClose is not forwarded.
     */
    public void disconnect() {
        this.listener = null;
        this.close();
    }

    @Override
    public void onMessage(String message) {
        DebugLog.info(tag, "文本帧-->" + message);
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Decodes the buffer as a package. Types 1 and 2 carry UTF-8 text, type 3 carries heartbeat
     * settings, and type 4 carries a route and body that ProtoBuf decodes into text. Other types
     * leave msg null, and any decode or parse error is printed and the frame dropped.
     */
    @Override
    public void onMessage(ByteBuffer bytes) {
        String msg = null;
        try {
            PackageProtocol.Packet p = PackageProtocol.decode(bytes.array());
            DebugLog.info(tag, "type->" + p.getType());

            switch (p.getType()) {
                case 1: // handshake response
                    msg = new String(p.getBody(), "utf-8");
                    handleText(msg);
                    break;
                case 2:
                    msg = new String(p.getBody(), "utf-8");
                    if (listener != null) {
                        listener.onMessage(msg);
                    }
                    break;
                case 3: // heartbeat settings
                    msg = new String(p.getBody(), "utf-8");
                    // Each type 3 packet replaces the heartbeat with a new one built from its
                    // text.
                    heartbeat = new Heartbeat(msg,PomeloClient.this);
                    break;
                case 4: // protobuf-encoded data
                    MessageProtocol.Message m = MessageProtocol.decode(p.getBody());
                    msg = ProtoBuf.getInstance().decode(m.getRoute(), m.getBody());
                    if (listener != null) {
                        listener.onMessage(msg);
                    }
                    break;
            }

            DebugLog.info(tag, "Binary帧-->" + msg);
        } catch (PomeloException pe) {
            pe.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        // heartbeat is set only by a type 3 packet; a pong that arrives first is only logged.
        if (heartbeat != null) {
            heartbeat.onPong();
        }
        DebugLog.debug(tag + "-->PONG", f.toString());
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        // A ping is answered with a pong.
        super.onWebsocketPing(conn, f);
        DebugLog.debug(tag + "-->PING", f.toString());
    }

    @Override
    public void onError(Exception ex) {
        if (listener != null) {
            listener.onError(ex);
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        handshake();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (listener != null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onHeartbeat(Framedata f) {
        // Each heartbeat tick sends the heartbeat's frame.
        sendFrame(f);
    }

    /**
     * Closes the socket and stops the heartbeat once a pong is overdue.
     */
    @Override
    public void onHeartbeatTimeout() {
        DebugLog.debug(tag, "onPongTimeOut");
        this.close();
        heartbeat.stop();
    }

    //销毁
    public void release(){
        if (listener != null) {
            listener = null;
        }
        // Unlike disconnect, release stops the heartbeat but does not close the socket.
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }

    /**
     * Any valid JSON reply triggers onOpen, even when code is not 200 or protos is absent. Only a
     * code 200 reply with protos updates the decoder and the stored version. Invalid JSON closes
     * the socket and reports onError.
     */
    private void handleText(String text) {
        DebugLog.info(tag, text);
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("code") == 200 && json.has("protos")) {
                ProtoBuf.getInstance().setDecodeProtos(json.getJSONObject("protos"));
                versionStore.save(text);
            }
            if (listener != null) {
                listener.onOpen();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.close();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * An empty store sends version "0". Otherwise the stored reply's version is sent and its
     * protos loaded; if its JSON or version field fails to parse, no handshake is sent.
     */
    private void handshake() {
        String version = versionStore.load(context);
        if (TextUtils.isEmpty(version)) {
            sendHandshake("0");
        } else {
            try {
                JSONObject json = new JSONObject(version);
                sendHandshake(json.getString("version"));
                ProtoBuf.getInstance().setDecodeProtos(json.getJSONObject("protos"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handshake is a JSON text frame carrying a fixed MsgTag and the version string.
     */
    private void sendHandshake(String version) {
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020100);
            json.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.info(tag, "handshake-->"+json.toString());
        this.send(json.toString());
    }
}
