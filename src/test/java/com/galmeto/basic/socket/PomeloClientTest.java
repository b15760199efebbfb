package com.galmeto.basic.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The room socket speaks pomelo: a handshake with the stored protocol version, then packages of
// one type byte, a three-byte length and the body.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PomeloClientTest {

    private final BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> clientGot = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> connections = new LinkedBlockingQueue<>();
    private WebSocketServer server;

    @Before
    public void startServer() throws Exception {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { connections.add(conn); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { serverGot.add(message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
            @Override public void onWebsocketPong(WebSocket conn, Framedata f) { serverGot.add("pong"); }
        };
        server.start();
        for (int i = 0; i < 1500 && server.getPort() <= 0; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private PomeloClient connect() throws Exception {
        PomeloClient client = new PomeloClient(RuntimeEnvironment.getApplication(),
                "ws://127.0.0.1:" + server.getPort(), 5000);
        client.setListener(new SocketCallback() {
            @Override public void onOpen() { clientGot.add("open"); }
            @Override public void onMessage(String message) { clientGot.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { clientGot.add("error " + ex); }
        });
        client.connect();
        return client;
    }

    private static ByteBuffer pack(int type, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(4 + b.length);
        buf.put((byte) type).put((byte) (b.length >> 16)).put((byte) (b.length >> 8)).put((byte) b.length).put(b);
        buf.flip();
        return buf;
    }

    @Test
    public void handshakeOpensTheSessionAndDataPackagesReachTheListener() throws Exception {
        PomeloClient client = connect();
        WebSocket conn = connections.poll(30, TimeUnit.SECONDS);
        JSONObject hello = new JSONObject(serverGot.poll(30, TimeUnit.SECONDS));
        assertEquals(10020100, hello.getInt("MsgTag"));
        assertEquals("0", hello.getString("version"));

        conn.send(pack(1, "{\"code\":200,\"version\":\"7\",\"protos\":{}}"));
        assertEquals("open", clientGot.poll(30, TimeUnit.SECONDS));
        conn.send(pack(2, "{\"MsgTag\":10010201,\"content\":\"hi\"}"));
        assertEquals("{\"MsgTag\":10010201,\"content\":\"hi\"}", clientGot.poll(30, TimeUnit.SECONDS));
        client.disconnect();

        // The next session offers the version that the server gave.
        connect();
        connections.poll(30, TimeUnit.SECONDS);
        assertEquals("7", new JSONObject(serverGot.poll(30, TimeUnit.SECONDS)).getString("version"));
    }

    @Test
    public void theServersPingIsAnsweredWithAPongAndTheSessionGoesOn() throws Exception {
        connect();
        WebSocket conn = connections.poll(30, TimeUnit.SECONDS);
        serverGot.poll(30, TimeUnit.SECONDS);
        conn.send(pack(1, "{\"code\":200}"));
        assertEquals("open", clientGot.poll(30, TimeUnit.SECONDS));

        conn.sendFrame(new PingFrame());
        assertEquals("pong", serverGot.poll(10, TimeUnit.SECONDS));
        conn.send(pack(2, "{\"MsgTag\":10010201}"));
        assertEquals("{\"MsgTag\":10010201}", clientGot.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aHandshakeReplyThatIsNotJsonClosesWithAnError() throws Exception {
        connect();
        WebSocket conn = connections.poll(30, TimeUnit.SECONDS);
        serverGot.poll(30, TimeUnit.SECONDS);
        conn.send(pack(1, "not json"));
        String got = clientGot.poll(30, TimeUnit.SECONDS);
        assertTrue(got, got.startsWith("error org.json.JSONException"));
    }
}
