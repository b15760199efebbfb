package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomH5Dialog;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Sharing a room entered from the hot list: the share button opens the share panel for the room, whose info request
// (20010022) names the room. Each channel reaches its stand-in and comes back: WeChat finds no client (a toast, the panel
// stays); QQ and QZone close the panel and the QQ SDK answers that no client is there; Weibo closes it and its share
// screen finds no Weibo client and ends; the link copy closes it and copies the share text; a tap above it closes it.
// The server's popup pages (10010826): one sent while the room shows its landscape page opens once the portrait room
// shows again; in Lou's room the two that entering it sends open, and each closes with its close button.
@RunWith(RobolectricTestRunner.class)
public class RoomShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void eachChannelOfTheSharePanelAnswers() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        tap(room, R.id.weixin_share_friend);
        assertEquals(room.getString(R.string.kk_room_share_weixin_none), ShadowToast.getTextOfLatestToast());
        UserRun.click(UserRun.popup().findViewById(R.id.weixin_share_circle));
        assertEquals(room.getString(R.string.kk_room_share_weixin_none), ShadowToast.getTextOfLatestToast());
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.startsWith("20010022 ") && m.contains("\"roomId\":10001")));

        tap(room, R.id.qq_share);
        closedWith(room.getString(R.string.kk_room_share_qq) + room.getString(R.string.kk_room_share_failed));
        tap(room, R.id.qqZone_share);
        closedWith(room.getString(R.string.kk_room_share_qqkj) + room.getString(R.string.kk_room_share_failed));

        tap(room, R.id.weibo_share);
        SinaShareAcitivty weibo = UserRun.next(SinaShareAcitivty.class);
        assertTrue(weibo.isFinishing());
        closedWith(room.getString(R.string.kk_sina_share_uninstalled_weibo_tip));

        tap(room, R.id.url_copy);
        closedWith(room.getString(R.string.kk_room_share_quick_link_copy_success));
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

        tap(room, R.id.dismiss_view); // a tap above the panel closes it
        UserRun.waitFor(() -> UserRun.popup() == null);

        // turned to landscape by the more menu, a popup page the server sends meanwhile (10010826) waits; turned back by the
        // landscape page's scale, the portrait room opens it
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_more_grid_root) != null);
        GridView menu = UserRun.popup().findViewById(R.id.pop_more_grid_root);
        menu.setSelection(menu.getCount() - 1); // the user scrolls the menu down
        UserRun.waitFor(() -> UserRun.find(menu, room.getString(R.string.kk_room_menutitle_screen_h)) != null);
        UserRun.click(UserRun.find(menu, room.getString(R.string.kk_room_menutitle_screen_h)));
        UserRun.waitFor(() -> RoomRun.shown(room, R.id.btn_scale) != null && RoomRun.shown(room, R.id.btn_scale).isShown());
        UserRun.server().toRoom(10001, "{\"MsgTag\":10010826,\"url\":\"" + System.getProperty("server.address")
                + "/file/ann_week.html\",\"width\":300,\"height\":300,\"roomId\":10001}");
        for (int i = 0; i < 20; i++) { // two seconds for the message to come
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(popupPages().isEmpty());
        UserRun.click(RoomRun.shown(room, R.id.btn_scale));
        UserRun.waitFor(() -> popupPages().size() == 1);
        UserRun.click(popupPages().get(0).findViewById(R.id.close));

        // in Lou's room the server's two popup pages (10010826 on entering) open, the second over the first; each closes
        // with its close button
        UserRun.back(room);
        RoomRun.enterFromHotList(main, "Lou");
        UserRun.waitFor(() -> popupPages().size() == 2);
        for (String page : new String[] {"/file/new_fans.html", "/file/week_star.html"}) {
            Dialog shown = popupPages().get(popupPages().size() - 1);
            WebView web = (WebView) ((ViewGroup) shown.findViewById(R.id.rc_relative)).getChildAt(0);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(page));
            UserRun.click(shown.findViewById(R.id.close));
            assertFalse(shown.isShowing());
        }
        assertTrue(popupPages().isEmpty());
    }

    /** The server's popup pages that show, the last shown last. */
    private static List<Dialog> popupPages() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RoomH5Dialog && d.isShowing()).collect(Collectors.toList());
    }

    /** Opens the share panel with the room's share button and taps a channel in it. */
    private static void tap(KKRoomActivity room, int channel) {
        UserRun.click(RoomRun.shown(room, R.id.btn_share));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(channel) != null);
        UserRun.click(UserRun.popup().findViewById(channel));
    }

    private static void closedWith(String toast) {
        UserRun.waitFor(() -> UserRun.popup() == null && toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
