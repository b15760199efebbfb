package com.galmeto.meshow.main.homeFrag.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// A channel tab's banner (its link and title from the server's banner list) opens its web page; the page's share (its
// script's sharePage, which Robolectric runs no script to call, so the test calls the bridge the page is given) opens the
// share popup, whose QQ, QZone, Weibo and copy channels reach their stand-ins and close it.
@RunWith(RobolectricTestRunner.class)
public class BannerShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theBannerPageSharesThroughEachChannel() throws Exception {
        ActionWebview page = UserRun.bannerPage("bob", "bob-pass");
        assertTrue(page.getIntent().getStringExtra("ActionWebview.url").endsWith("/page/contest"));
        assertEquals("Singing contest", page.getIntent().getStringExtra(ActionWebview.WEB_SHARE_TITLE));

        share(page, R.id.qq_share);
        closedWith(page.getString(R.string.kk_room_share_qq) + page.getString(R.string.kk_room_share_failed));
        share(page, R.id.qqZone_share);
        closedWith(page.getString(R.string.kk_room_share_qqkj) + page.getString(R.string.kk_room_share_failed));
        share(page, R.id.weibo_share);
        assertTrue(UserRun.next(SinaShareAcitivty.class).isFinishing());
        closedWith(page.getString(R.string.kk_sina_share_uninstalled_weibo_tip));
        share(page, R.id.url_copy);
        closedWith(page.getString(R.string.kk_room_share_quick_link_copy_success));
    }

    /** The page's script shares the page through the bridge; the popup shows and a channel of it is tapped. */
    private static void share(ActionWebview page, int channel) throws Exception {
        UserRun.pageScript(page, "sharePage", new Class<?>[]{String.class, String.class, String.class, String.class},
                "Singing contest", "Sing with us tonight", page.getIntent().getStringExtra("ActionWebview.url"), null);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(channel) != null);
        UserRun.click(UserRun.popup().findViewById(channel));
    }

    private static void closedWith(String toast) {
        UserRun.waitFor(() -> UserRun.popup() == null && toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
