package com.galmeto.kkcommon.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A viewer enters a room from the home list (CommonUtil.buildRoomIntent -> KKRoomActivity): the room builds its fragments
// (FragmentFactory), asks the room server for the socket address, connects the room socket and enters the room; a chat
// line the server pushes reaches the room fragment's chat list (RoomManager.addRoom -> SocketEventDispatcher -> RoomChatPanel).
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class RoomSocketChatTest {

    private HttpServer http;
    private WebSocketServer ws;
    private volatile String socketAnswer; // the room server's answer to the socket address request
    private final BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> connections = new LinkedBlockingQueue<>();
    private ActivityController<KKRoomActivity> room;

    @Before
    public void start() throws Exception {
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { connections.add(conn); }
            @Override public void onMessage(WebSocket conn, String message) { serverGot.add(message); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket conn, Exception ex) { } @Override public void onStart() { }
        };
        ws.start();
        for (int i = 0; i < 100 && ws.getPort() == 0; i++) Thread.sleep(20);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> { // only the socket address request (it names the room) is answered
            boolean socket = String.valueOf(ex.getRequestURI().getQuery()).startsWith("roomId=1234");
            byte[] body = socketAnswer.getBytes("UTF-8");
            ex.sendResponseHeaders(socket ? 200 : 404, socket ? body.length : -1);
            if (socket) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + http.getAddress().getPort());
        AppInitializer.init(RuntimeEnvironment.getApplication(), 15, false); // what MeshowApp's start does
        AppSettings.init(RuntimeEnvironment.getApplication());
        KKCommonApplication.enabled = false; // as Loading sets it: the room is no restart after the system killed the app
    }

    @After
    public void stop() throws Exception {
        if (room != null) room.pause().stop().destroy();
        TaskRegistry.getInstance().cancelAll();
        http.stop(0);
        ws.stop();
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private WebSocket enterRoom(int waits) throws Exception {
        room = Robolectric.buildActivity(KKRoomActivity.class,
                CommonUtil.buildRoomIntent(RuntimeEnvironment.getApplication(), 1234, 1234, 1, 1, null)).setup();
        WebSocket conn = null;
        for (int i = 0; i < waits && (conn = connections.poll(50, TimeUnit.MILLISECONDS)) == null; i++) idle();
        return conn;
    }

    @Test
    public void aChatPushedByTheRoomSocketShowsInTheRoomsChatList() throws Exception {
        socketAnswer = "{\"ErrTag\":0,\"roomId\":1234,\"roomSource\":1,\"screenType\":1,\"ws\":\"ws://127.0.0.1:" + ws.getPort() + "\"}";
        WebSocket conn = enterRoom(100);
        assertNotNull("the room opens no socket", conn);
        JSONObject enter = new JSONObject(serverGot.poll(5, TimeUnit.SECONDS));
        assertEquals(10010201, enter.getInt("MsgTag"));
        assertEquals(1234, enter.getLong("roomId"));

        ListView chatList = (ListView) room.get().findViewById(R.id.chat_list);
        int before = chatList.getAdapter().getCount();
        conn.send("{\"MsgTag\":60000001,\"content\":\"hello\",\"chatType\":0,\"sUserId\":77,\"sNickname\":\"Ann\","
                + "\"dUserId\":88,\"dNickname\":\"Bob\"}");
        for (int i = 0; i < 100 && chatList.getAdapter().getCount() == before; i++) { Thread.sleep(50); idle(); }
        assertEquals(before + 1, chatList.getAdapter().getCount());
        idle();
        String row = ((TextView) chatList.getChildAt(chatList.getChildCount() - 1).findViewById(R.id.content)).getText().toString();
        assertTrue(row, row.contains("Ann") && row.contains("Bob") && row.contains("hello"));
    }

    @Test
    public void whatTheRoomSendsWhenItsSocketOpensFollowsTheEnter() throws Exception {
        socketAnswer = "{\"ErrTag\":0,\"roomId\":1234,\"roomSource\":1,\"screenType\":1,\"ws\":\"ws://127.0.0.1:" + ws.getPort() + "\"}";
        assertNotNull("the room opens no socket", enterRoom(100));
        assertEquals(10010201, new JSONObject(serverGot.poll(5, TimeUnit.SECONDS)).getInt("MsgTag"));
        // the room's open listener (BaseKKRoom.connectSocket) sends its token, 10010327, on the socket just opened
        String next = serverGot.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing follows the enter", next);
        assertEquals(10010327, new JSONObject(next).getInt("MsgTag"));
    }

    @Test
    public void aRoomTheServerRefusesOpensNoSocket() throws Exception {
        socketAnswer = "{\"ErrTag\":30001005}";
        assertNull(enterRoom(20));
    }
}
