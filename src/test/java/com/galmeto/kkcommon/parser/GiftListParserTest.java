package com.galmeto.kkcommon.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.GiftManager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The room's gift list: the server's list fills GiftManager, and each answer merges into the cached gift.txt,
// so a later, shorter answer keeps the gifts that only the cache holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftListParserTest {

    private static final String HEAD = "{\"TagCode\":\"00000000\",\"giftListResourceURL\":{\"androidIcon_preURL\":\"http://cdn/\","
            + "\"androidIcon_sufURL\":\".png\"},\"iconUrl\":[],";

    @Before
    public void cacheDir() throws Exception {
        AppConfig.giftCacheDir = Files.createTempDirectory("gift").toString() + "/";
    }

    @Test
    public void aLaterListMergesIntoTheCachedOne() {
        assertEquals(0, new GiftListParser().parse(HEAD + "\"giftVersion\":1,\"giftList\":["
                + "{\"giftId\":1,\"giftName\":\"Rose\",\"sendPrice\":10,\"catalogId\":2},"
                + "{\"giftId\":2,\"giftName\":\"Car\",\"sendPrice\":500,\"catalogId\":2}]}"));
        assertEquals(500, GiftManager.getInstance().getGiftById(2).getPrice());
        assertTrue(new File(AppConfig.giftCacheDir, "gift.txt").isFile());

        assertEquals(0, new GiftListParser().parse(HEAD + "\"giftVersion\":2,\"giftList\":["
                + "{\"giftId\":2,\"giftName\":\"Car\",\"sendPrice\":800,\"catalogId\":2}]}"));
        assertEquals("Rose", GiftManager.getInstance().getGiftById(1).getName());
        assertEquals(800, GiftManager.getInstance().getGiftById(2).getPrice());
    }

    @Test
    public void anErrorTagCodeLeavesTheGiftsAlone() {
        GiftManager.getInstance().clearGifts();
        assertEquals(30001005L, new GiftListParser().parse("{\"TagCode\":\"30001005\",\"giftList\":"
                + "[{\"giftId\":3,\"giftName\":\"Kiss\",\"sendPrice\":1,\"catalogId\":2}]}"));
        assertNull(GiftManager.getInstance().getGiftById(3));
    }
}
