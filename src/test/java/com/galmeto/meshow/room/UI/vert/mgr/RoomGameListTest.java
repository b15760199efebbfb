package com.galmeto.meshow.room.UI.vert.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkpush.activity.LiveBuyTest;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.room.RoomRedPacketTest;
import com.galmeto.meshow.room.RoomRun;
import java.lang.reflect.Method;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Entering a room from the hot list, signed in from the start: the room's menu (StealthMenuManager) asks for the room's
// game list (20020055) and reads the answer under its own code, which no user-info answer shares; the room stays open.
// The bottom bar's game button opens the menu's games: the game's tile shows its name, and tapped closes the menu.
// The broadcaster switches her room's game (10010421, as her game panel sends it) to the H5 game of the app's game list
// (51050101's games): Bob is told so, and the game layer shows its page, the game's address for him (his userId, token,
// identity normal); a link on it to another site opens outside the app, not in the layer, whose view holds the page's
// bridge, while one on the game's own site loads in it; the page's reward, binding no gift, sends none on its Send; the
// page's gold task opens the room's gold tasks; the room menu's close game hides it, its open game shows it again; her
// switch to no game hides it, and he is told. Signed out, a guest in her room gets the page with identity guest, and in
// Mae's the lottery's page for the room alone.
@RunWith(RobolectricTestRunner.class)
public class RoomGameListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theRoomsGameListArrivesAndTheRoomStaysOpen() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        View hot = main.findViewById(R.id.hot_list_view);
        UserRun.waitFor(() -> UserRun.find(hot, "Ann") != null);
        View row = UserRun.find(hot, "Ann");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20020055 ")));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("socket ")));
        assertFalse(room.isFinishing());

        UserRun.click(room.findViewById(R.id.btn_game)); // the game button: the menu's games, whose tile names the game
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Lucky dice") != null);
        View games = UserRun.popup();
        UserRun.click((View) UserRun.find(games, "Lucky dice").getParent()); // tapped, it closes the menu
        UserRun.waitFor(() -> !games.isShown());

        LiveBuyTest.Viewer ann = LiveBuyTest.Viewer.enter(10001, 10001); // Ann, the broadcaster, on her room's socket
        ann.send(MessageJson.requestGameStart(5)); // her switch to the H5 game, Fish
        told(room, "Fish");
        assertEquals(System.getProperty("server.address") + "/game/fish?userId=10002&token=token-10002&identity=normal", page(room).split("&channelId=")[0]);
        shadowOf(game(room)).getWebViewClient().shouldOverrideUrlLoading(game(room), "http://prizes.example/fish"); // another site
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://prizes.example/fish", outside == null ? null : outside.getDataString());
        assertTrue(page(room).startsWith(System.getProperty("server.address") + "/game/fish?userId=10002"));
        shadowOf(game(room)).getWebViewClient().shouldOverrideUrlLoading(game(room), System.getProperty("server.address") + "/game/fish/rules");
        assertEquals(System.getProperty("server.address") + "/game/fish/rules", page(room)); // the game's own site
        pageScript(room, "showRewardPop", new Class<?>[] {String.class, String.class, int.class}, "Golden fish", "", 100);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Golden fish") != null);
        View reward = UserRun.popup(); // the page's reward, which binds no gift: its Send sends none, and the game goes on
        UserRun.click(reward.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> !reward.isShown());
        assertFalse(room.isFinishing() || game(room) == null);
        assertFalse(UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010208")));
        pageScript(room, "showGoldTask", new Class<?>[0]); // the page's gold task: the room's gold tasks, with his gold
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.main_view_page) != null
                && UserRun.find(UserRun.popup(), "300") != null);
        UserRun.backKey(UserRun.popup());
        UserRun.waitFor(() -> UserRun.popup() == null);
        menuItem(room, R.string.kk_room_menutitle_offgame); // the menu's close game hides it
        UserRun.waitFor(() -> game(room) == null);
        menuItem(room, R.string.kk_room_menutitle_opengame); // its open game shows it again
        assertTrue(page(room).contains("userId=10002&token=token-10002&identity=normal"));
        ann.send(MessageJson.requestGameStart(0)); // her switch to no game hides it
        told(room, room.getString(R.string.kk_meshow_no_game));
        assertTrue(game(room) == null);
        UserRun.back(room);

        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me))); // signed out: a guest
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.login_view));
        UserRun.waitFor(settings::isFinishing);
        KKRoomActivity guest = RoomRun.enterFromHotList(main, "Ann");
        ann.send(MessageJson.requestGameStart(5));
        told(guest, "Fish");
        assertTrue(page(guest).contains("?userId=0&token=0&identity=guest&"));
        ann.close();
        UserRun.back(guest); // a guest's lottery page, in Mae's room, has the room alone
        assertTrue(RoomRedPacketTest.lotteryPage(RoomRun.enterFromHotList(main, "Mae")).endsWith("/page/lottery?roomId=9990"));
    }

    /** The room's message of the game switched to, whose OK closes it. */
    private static void told(KKRoomActivity room, String game) {
        String told = room.getString(R.string.kk_meshow_game_switch_successful, game);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), told) != null);
        Dialog message = ShadowDialog.getLatestDialog();
        UserRun.click(UserRun.find(message.getWindow().getDecorView(), room.getString(R.string.kk_ok)));
        UserRun.waitFor(() -> !message.isShowing());
    }

    /** The address of the page the room's game layer shows, once it shows (its body across the room's lower part). */
    private static String page(KKRoomActivity room) {
        UserRun.waitFor(() -> game(room) != null && shadowOf(game(room)).getLastLoadedUrl() != null);
        View body = room.findViewById(R.id.h5_action_body);
        assertTrue(body.getGlobalVisibleRect(new Rect()) && body.getHeight() > 0 && body.getBottom() == ((View) body.getParent()).getHeight());
        return shadowOf(game(room)).getLastLoadedUrl();
    }

    /** Calls the game page's script bridge as the page's own script would (the host runs no page script). */
    private static void pageScript(KKRoomActivity room, String method, Class<?>[] types, Object... args) throws Exception {
        Object bridge = shadowOf(game(room)).getJavascriptInterface("gameAPIJava");
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, args);
    }

    /** The game layer's page, while it shows; else null. */
    private static WebView game(KKRoomActivity room) {
        View body = room.findViewById(R.id.h5_action_body);
        if (body == null || !body.isShown() || ((ViewGroup) body).getChildCount() == 0) {
            return null;
        }
        View layer = ((ViewGroup) body).getChildAt(0);
        return layer.isShown() && ((ViewGroup) layer).getChildCount() > 0 ? (WebView) ((ViewGroup) layer).getChildAt(0) : null;
    }

    /** The room menu (the bottom bar's more), and its item of that title tapped (its list scrolled to it). */
    private static void menuItem(KKRoomActivity room, int title) {
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_more_grid_root) != null);
        GridView menu = UserRun.popup().findViewById(R.id.pop_more_grid_root);
        menu.setSelection(menu.getCount() - 1); // the user scrolls the menu down
        UserRun.waitFor(() -> UserRun.find(menu, room.getString(title)) != null);
        UserRun.click(UserRun.find(menu, room.getString(title)));
    }
}
