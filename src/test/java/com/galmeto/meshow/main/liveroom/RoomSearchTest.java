package com.galmeto.meshow.main.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The room search of the home screen: the keyword typed goes to the server, the rooms found are listed and a tap
// enters one; a search that finds nothing, or fails, says so in place of the list.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class RoomSearchTest {

    private HttpServer server;
    private volatile String answer;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private ActivityController<RoomSearch> controller;
    private RoomSearch screen;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meShow/entrance", ex -> {
            requests.add(URLDecoder.decode(ex.getRequestURI().getRawQuery().substring("parameter=".length()), "UTF-8"));
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        KKCommonApplication.enabled = false; // as after the start screen: screens opened later stay open
        Context context = RuntimeEnvironment.getApplication();
        CommonSettings.init(context);
        AppSettings.init(context);
        TaskManager.init5();
        controller = Robolectric.buildActivity(RoomSearch.class, new Intent()).setup();
        screen = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy(); // the message center outlives the test
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
        KKCommonApplication.enabled = true;
    }

    private String search(String keyword) throws Exception {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(keyword);
        UserRun.click(screen.findViewById(R.id.search_btn));
        String request = requests.poll(10, TimeUnit.SECONDS);
        View progress = screen.findViewById(R.id.progress);
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    @Test
    public void theKeywordIsSentAndTheRoomsFoundAreListedAndEntered() throws Exception {
        answer = "{\"TagCode\":\"0\",\"pageTotal\":1,\"roomList\":["
                + "{\"userId\":1001,\"roomId\":1001,\"nickname\":\"Star Anna\",\"actorLevel\":3,\"validId\":{\"id\":8888},\"liveType\":1},"
                + "{\"userId\":1002,\"roomId\":1002,\"nickname\":\"Anna B\"}]}";
        String request = search("Anna");

        assertTrue(request, request.contains("\"Anna\""));
        ListView list = screen.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.error_info).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Star Anna", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("8888", ((TextView) first.findViewById(R.id.luck_id)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.live_state).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.luck_id).getVisibility());

        list.setSelection(1); // scrolled to the second room, as a user scrolls
        UserRun.waitFor(() -> list.getChildAt(1 - list.getFirstVisiblePosition()) != null);
        UserRun.click(list.getChildAt(1 - list.getFirstVisiblePosition()));
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(1002L, room.getLongExtra("roomId", 0));
        assertEquals(1002L, room.getLongExtra("userId", 0));
        UserRun.click(screen.findViewById(R.id.search_clear)); // the field's clear empties it
        assertEquals("", ((EditText) screen.findViewById(R.id.search_edit)).getText().toString());
    }

    @Test
    public void aSearchThatFindsNothingOrFailsSaysSoInPlaceOfTheList() throws Exception {
        TextView info = (TextView) screen.findViewById(R.id.error_info);
        answer = "{\"TagCode\":\"0\",\"roomList\":[]}";
        search("nobody");
        assertEquals(View.GONE, screen.getListView().getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(screen.getString(R.string.no_room_finded), info.getText().toString());

        answer = "{\"TagCode\":\"10000000\"}";
        search("nobody else");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(info.getText().toString(), info.getText().toString().endsWith(screen.getString(R.string.kk_please_retry)));
    }
}
