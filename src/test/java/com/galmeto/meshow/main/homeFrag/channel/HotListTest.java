package com.galmeto.meshow.main.homeFrag.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.homeFrag.adapter.HomeListAdapter2;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The home screen's hot tab: HotFragment asks HotModel for the first page, which goes out as SnsPlaceRequest (request
// 55000003, first through the CDN form of the address); RoomListParser reads the rooms, and the list shows them two to a
// row. An error tag leaves the list without rooms and shows the network-error view.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class HotListTest {

    private HttpServer server;
    private volatile String hotAnswer;
    private volatile String otherAnswer = "{\"TagCode\":\"00000000\"}";
    private final BlockingQueue<String> hotRequests = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String request = URLDecoder.decode(ex.getRequestURI().toString(), "UTF-8");
            // the banners and topics the tab also asks for get a plain success, unless the test says otherwise
            String body = otherAnswer;
            if (request.contains("/I/55000003/")) {
                hotRequests.add(request);
                body = hotAnswer;
            }
            ex.sendResponseHeaders(200, body.getBytes("UTF-8").length);
            ex.getResponseBody().write(body.getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        CommonSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.init(RuntimeEnvironment.getApplication());
        TaskManager.init5();
        TaskRegistry.getInstance().cancelAll(); // a hot list request left by an earlier test would stand for this one's
    }

    @After
    public void stop() {
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    private HotFragment showHotTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotFragment fragment = (HotFragment) HotFragment.newInstance4(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("the hot list got no answer", done.getAsBoolean());
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theServersRoomsFillTheHotList() throws Exception {
        // eight rooms: four rows, of which the hot tab gives the first three the top places
        StringBuilder rooms = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            rooms.append(i > 1 ? "," : "").append("{\"userId\":").append(100 + i)
                    .append(",\"nickname\":\"Room ").append(i).append(" \",\"onlineCount\":").append(i).append("}");
        }
        hotAnswer = "{\"TagCode\":\"00000000\",\"roomTotal\":57,\"roomList\":[" + rooms + "]}";
        HotFragment fragment = showHotTab();
        HomeListAdapter2 adapter = (HomeListAdapter2) fragment.getListView().getAdapter();
        waitFor(() -> adapter.getLoadedCount() > 0);

        String request = hotRequests.poll();
        assertTrue(request, request.contains("/CDN/output/M/1/I/55000003/P/"));
        assertTrue(request, request.contains("_mode-1_"));
        assertEquals(8, adapter.getLoadedCount());
        assertEquals(57, adapter.getTotalCount());

        List<String> shown = new ArrayList<>(); // the rows as the list draws them
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, fragment.getListView()), shown);
        }
        for (int i = 1; i <= 8; i++) {
            assertTrue(shown.toString(), shown.contains("Room " + i));
        }
    }

    @Test
    public void anErrorTagLeavesTheListWithoutRooms() throws Exception {
        hotAnswer = "{\"TagCode\":\"10000000\",\"roomList\":[{\"roomId\":101,\"nickname\":\"Ann\"}]}";
        otherAnswer = hotAnswer; // every request of the tab fails, so no later answer hides the error view
        HotFragment fragment = showHotTab();
        View noData = fragment.findChildView(R.id.no_network_or_data_layout);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        assertEquals(1, hotRequests.size());
        assertEquals(0, ((HomeListAdapter2) fragment.getListView().getAdapter()).getLoadedCount());
        assertEquals(fragment.getString(R.string.kk_meshow_channel_no_newwork_tip),
                ((TextView) fragment.findChildView(R.id.no_network_or_data_tips)).getText().toString());
    }
}
