package com.galmeto.kkcommon.message.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.GiftWithUrl;
import com.galmeto.kkcommon.struct.TimedGift;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The secretary and system message stores of the news screen (NewsNotification): pages load newest first from a
// cursor, leaving the screen marks them read, and a summary row (msg_id 0) stands for messages the server still holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecretaryMsgDaoTest {

    private static final long ME = 7L;
    private static final long TOP = 922337203685477580L; // NewsNotification's cursor for the first page
    private Context context;
    private final BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        CommonSettings.init(context);
        CommonSettings.getInstance().setUserId(ME);
    }

    @Test
    public void messagesLoadNewestFirstAndAreMarkedReadAndDeleted() throws Exception {
        SecretaryMsgDao dao = new SecretaryMsgDao(context);
        dao.asyncUpdateMessages((ok, list) -> done.add(ok), new ArrayList<BaseItem>(Arrays.asList(
                secretary(101, 1000, 501, "Ann"), secretary(102, 3000, 502, "Bob"), secretary(103, 2000, 503, "Cy"))));
        assertTrue(done.poll(5, TimeUnit.SECONDS));

        List<BaseItem> page = load(dao, TOP);
        assertEquals(Arrays.asList(102L, 103L, 101L), ids(page));
        TimedGift bob = (TimedGift) page.get(0);
        assertEquals(502L, bob.expireTime);
        assertEquals("Bob", bob.subtitle);
        assertEquals(0, bob.status);
        assertEquals(3, dao.getUnreadCount(ME));
        assertEquals(Arrays.asList(101L), ids(load(dao, 2000))); // the next page starts below the last one shown

        dao.asyncMarkAllRead();
        for (BaseItem item : load(dao, TOP)) {
            assertEquals(1, item.status);
        }

        dao.asyncDeleteMessage(done::add, ME, 103);
        assertTrue(done.poll(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(102L, 101L), ids(load(dao, TOP)));
        dao.asyncDeleteAccount(done::add, ME);
        assertTrue(done.poll(5, TimeUnit.SECONDS));
        assertEquals(0, dao.getUnreadCount(ME));
    }

    @Test
    public void theSummaryRowOfServerMessagesMovesAndGoesInTheSharedFile() throws Exception {
        new SecretaryMsgDao(context).getUnreadCount(ME); // message.db is made by the first store opened
        SystemMsgDao dao = new SystemMsgDao(context);
        GiftWithUrl notice = new GiftWithUrl();
        notice.refId = ME;
        notice.sourceId = 201;
        notice.startTime = 3000;
        notice.subtitle = "Maintenance";
        notice.url = "http://img/201.png";
        dao.asyncUpdateMessage((ok, list) -> done.add(ok), notice);
        assertTrue(done.poll(5, TimeUnit.SECONDS));

        dao.updateUnreadCount(ME, 0, 2000, 25); // 25 more are on the server, older than 2000
        List<BaseItem> page = load(dao, TOP);
        assertEquals(Arrays.asList(201L, 0L), ids(page));
        assertEquals("http://img/201.png", ((GiftWithUrl) page.get(0)).url);
        assertEquals(25, page.get(1).count);
        assertEquals(2000, page.get(1).startTime);

        dao.updateUnreadCount(ME, 2000, 1500, 5); // 20 of them fetched: the row moves on
        assertEquals(Arrays.asList(0L), ids(load(dao, 1500)));
        assertEquals(5, load(dao, 1500).get(0).count);
        dao.updateUnreadCount(ME, 1500, 1500, 0); // all fetched: the row goes
        assertEquals(Arrays.asList(201L), ids(load(dao, TOP)));
        assertEquals(0, new SecretaryMsgDao(context).getUnreadCount(ME));
    }

    private static TimedGift secretary(long id, long time, long sender, String name) {
        TimedGift m = new TimedGift();
        m.refId = ME;
        m.sourceId = id;
        m.startTime = time;
        m.expireTime = sender;
        m.subtitle = name;
        return m;
    }

    private static List<BaseItem> load(MessageDatabase dao, long since) throws InterruptedException {
        BlockingQueue<List<BaseItem>> got = new LinkedBlockingQueue<>();
        dao.asyncLoadMessages(got::add, ME, since, 20);
        return got.poll(5, TimeUnit.SECONDS);
    }

    private static List<Long> ids(List<BaseItem> items) {
        List<Long> ids = new ArrayList<>();
        for (BaseItem item : items) {
            ids.add(item.sourceId);
        }
        return ids;
    }
}
