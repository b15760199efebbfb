package com.galmeto.meshow.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.message.db.SecretaryMsgDao;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.TimedGift;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The secretary screen of the news tab (type 2): it lists the signed-in user's stored messages newest first, a tap
// opens the sender's card and marks it read, leaving marks all read, a long press deletes one, a refresh stores news.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class NewsNotificationTest {

    private static final long ME = 7L;
    private SecretaryMsgDao dao;
    private ActivityController<NewsNotification> screen;
    private ListView list;

    @Before
    public void openScreen() throws Exception {
        KKCommonApplication.enabled = false; // as after the start screen: screens opened later stay open
        Context context = RuntimeEnvironment.getApplication();
        CommonSettings.init(context);
        AppSettings.init(context);
        CommonSettings.getInstance().setUserId(ME);
        dao = new SecretaryMsgDao(context);
        BlockingQueue<Boolean> saved = new LinkedBlockingQueue<>();
        dao.asyncUpdateMessages((ok, l) -> saved.add(ok), new ArrayList<BaseItem>(Arrays.asList(
                message(ME, 101, 1000, "Ann"), message(ME, 102, 3000, "Bob"), message(ME, 103, 2000, "Cy"),
                message(8L, 104, 4000, "Other account"))));
        assertTrue(saved.poll(5, TimeUnit.SECONDS));

        screen = Robolectric.buildActivity(NewsNotification.class, new Intent().putExtra("type", 2)).setup();
        list = (ListView) screen.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void closeScreen() {
        if (!screen.get().isDestroyed()) { // the message center outlives the test
            screen.pause().stop().destroy();
        }
        KKCommonApplication.enabled = true;
    }

    @Test
    public void storedMessagesAreListedATapOpensTheSenderAndLeavingMarksAllRead() throws Exception {
        assertEquals("Bob, Cy, Ann", text(0, R.id.news_name) + ", " + text(1, R.id.news_name) + ", " + text(2, R.id.news_name));
        assertEquals("Message from Bob", text(0, R.id.news_message));
        View bob = list.getChildAt(0);
        View readFlag = bob.findViewById(R.id.news_readflag);
        assertEquals(View.VISIBLE, readFlag.getVisibility());

        UserRun.click(bob.findViewById(R.id.news_item));
        Intent card = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(NameUserCard.class.getName(), card.getComponent().getClassName());
        assertEquals(502L, card.getLongExtra("userId", 0));
        waitFor(() -> Arrays.<Object>asList(1, 0, 0).equals(stored(m -> m.status)));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, readFlag.getVisibility());

        UserRun.click(screen.get().findViewById(R.id.left_bt));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        waitFor(() -> Arrays.<Object>asList(1, 1, 1).equals(stored(m -> m.status)));
    }

    @Test
    public void aLongPressDeletesTheMessageFromTheListAndTheStore() throws Exception {
        list.getChildAt(1).findViewById(R.id.news_item).performLongClick();
        UserRun.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.next_btn));

        waitFor(() -> screen.get().getString(R.string.kk_news_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.<Object>asList(102L, 101L), stored(m -> m.sourceId));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ann", text(1, R.id.news_name));
    }

    @Test
    public void aLongPressShowsTheMenuAndOpensNoCard() throws Exception {
        UserRun.longPress(list.getChildAt(0).findViewById(R.id.news_item));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).isShown());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aRefreshFetchesTheFirstServerPageWhoseMessagesAreListedAndStoredUnderTheUser() throws Exception {
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meShow/entrance", ex -> {
            asked.add(URLDecoder.decode(ex.getRequestURI().getRawQuery().substring("parameter=".length()), "UTF-8"));
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(("{'TagCode':'0','total':2,'messageList':[{'id':105,'userId':505,'nickname':'Dee',"
                    + "'message':'Hi from Dee','msgtime':5000,'isnew':1},{'id':106,'nickname':'Eve','msgtime':500}]}").getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        TaskManager.init5(); // HttpManager works through the app's task manager
        try {
            ((PullToRefresh) screen.get().findViewById(R.id.pullToRefresh)).getUpdateHandle().onRefresh(); // the user pulls the list
            waitFor(() -> list.getAdapter().getCount() == 5);
            JSONObject q = new JSONObject(asked.poll(1, TimeUnit.SECONDS));
            assertEquals("type 2, page 1, user 7", "type " + q.get("messageType") + ", page " + q.get("pageIndex") + ", user " + q.get("ownerId"));
            assertEquals("Dee: Hi from Dee, Eve", text(0, R.id.news_name) + ": " + text(0, R.id.news_message) + ", " + text(4, R.id.news_name));
            assertEquals(Arrays.<Object>asList(105L, 102L, 103L, 101L, 106L), stored(m -> m.sourceId));
        } finally {
            server.stop(0);
            ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
        }
    }

    private static TimedGift message(long account, long id, long time, String name) {
        TimedGift m = new TimedGift();
        m.refId = account;
        m.sourceId = id;
        m.startTime = time;
        m.expireTime = id + 400; // the sender
        m.subtitle = name;
        m.icon = "Message from " + name;
        return m;
    }

    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private List<Object> stored(Function<BaseItem, Object> field) throws InterruptedException {
        BlockingQueue<List<BaseItem>> got = new LinkedBlockingQueue<>();
        dao.asyncLoadMessages(got::add, ME, 922337203685477580L, 20);
        List<Object> values = new ArrayList<>();
        for (BaseItem item : got.poll(5, TimeUnit.SECONDS)) {
            values.add(field.apply(item));
        }
        return values;
    }

    // the stores answer on their own thread and the screen takes the answer on the main looper
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
