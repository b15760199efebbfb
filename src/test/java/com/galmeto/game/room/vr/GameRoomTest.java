package com.galmeto.game.room.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.RoomRun;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// A game room (roomSource 12, landscape) from the hot list: KKRoomActivity shows the game room's vertical page, whose
// top bar's follow follows the owner, whose gift panel shows each gift's name and price and the user's balance, lower once the one chosen is sent (10010208)
// (its combo clear of the owner's name, which opens her card), whose audience entry lists the audience, and
// whose turn button shows the game fragment (VRHoriFragment) in landscape, whose close button goes back to the vertical
// page, whose info's follow follows the owner, whose bottom bar's danmaku button hides and shows the danmaku, and where the headset button pressed twice shows
// the gift prompt; when the room server finds the session gone (20020107), the game room's relogin
// dialog logs in again through the session service (MeshowSessionService), and the room's socket connects again; back on
// the vertical page, the exit shows the room's guide once, which a tap closes, and then leaves. Entered again, turned to
// landscape and left by the back key, it leaves the next room, Fay's doll room, to connect anew: its price shows and its
// start checks the money.
@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aGameRoomSendsAGiftOpensItsFragmentAndItsReloginGoesThroughTheSessionService() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        View hot = main.findViewById(R.id.hot_list_view);
        UserRun.waitFor(() -> UserRun.find(hot, "Eve") != null);
        UserRun.click(UserRun.find(hot, "Eve"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> shown(room, FragmentFactory.VertRoomFragment12.class) != null);

        // the vertical page's top bar: its follow follows Eve
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.follow));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.startsWith("10003001 ") && m.contains("\"followedIds\":10005")));

        // the vertical page's gift panel: each cell shows its gift's name and price, a gift chosen goes out on the room socket
        UserRun.waitFor(() -> GiftManager.getInstance().getCategoryByGiftId(40001) == 1); // the room's catalogs (10010409)
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null
                && ((GridView) UserRun.popup().findViewById(R.id.pop_gift_grid_root)).getCount() == 3);
        View panel = UserRun.popup();
        GridView cells = (GridView) panel.findViewById(R.id.pop_gift_grid_root);
        View rose = cells.getChildAt(0);
        assertEquals("1,200", ((TextView) panel.findViewById(R.id.go_fill_mon)).getText().toString()); // Bob's balance
        assertEquals("Rose " + room.getString(R.string.kk_gift_price, "10"), cell(rose, R.id.gift_name, R.id.gift_price));
        UserRun.click(rose);
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10005")));
        // the room server's word of the gift shows in its banner; before it, the balance it left (10010238), which the game
        // room keeps (RoomMessageHandler.onBalance2): the panel, shown again after back, shows it lower
        UserRun.waitForText(room, "Rose");
        UserRun.backKey(panel);
        UserRun.waitFor(() -> UserRun.popup() == null);
        // the gift's combo stands above the chat, clear of the header: Eve's name opens her card, which its close closes
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.room_fk_name));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Eve") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.close_icon));
        UserRun.waitFor(() -> UserRun.popup() == null);
        // the header's audience entry lists the room's audience, Bob; its back closes it
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Bob") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.go_fill_mon) != null);
        assertEquals("1,190", ((TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString());
        UserRun.backKey(UserRun.popup());
        UserRun.waitFor(() -> UserRun.popup() == null);

        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.vr_turn_hori_btn));
        UserRun.waitFor(() -> shown(room, FragmentFactory.VrHoriRoomFragment12.class) != null);
        assertTrue(shown(room, FragmentFactory.VertRoomFragment12.class) == null);
        // a tap on the page shows its bars (their close button enabled): the close button goes back to the vertical page,
        // whose turn button turns it again
        View close = bars(room);
        // its info's follow follows Eve again (10003001)
        long follows = UserRun.server().received.stream().filter(m -> m.startsWith("10003001 ")).count();
        UserRun.click(shown(room, FragmentFactory.VrHoriRoomFragment12.class).getView().findViewById(R.id.attention_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().filter(m -> m.startsWith("10003001 ")).count() == follows + 1);
        // the bottom bar's danmaku button hides the danmaku and shows it again
        View danmaku = room.findViewById(R.id.kk_vr_danma_scrollview);
        UserRun.click(shown(room, FragmentFactory.VrHoriRoomFragment12.class).getView().findViewById(R.id.message_btn));
        assertEquals(View.INVISIBLE, danmaku.getVisibility());
        UserRun.click(shown(room, FragmentFactory.VrHoriRoomFragment12.class).getView().findViewById(R.id.message_btn));
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        UserRun.click(close);
        UserRun.waitFor(() -> shown(room, FragmentFactory.VertRoomFragment12.class) != null);
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.vr_turn_hori_btn));
        UserRun.waitFor(() -> shown(room, FragmentFactory.VrHoriRoomFragment12.class) != null);

        // the landscape page has no gift panel: the headset button pressed twice shows the gift prompt, each gift with its price and the money left
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        UserRun.waitFor(() -> room.findViewById(R.id.kk_vr_gift_list) != null && room.findViewById(R.id.kk_vr_gift_list).isShown());
        View prompted = ((GridView) room.findViewById(R.id.kk_vr_gift_list)).getChildAt(0);
        assertEquals("Rose " + room.getString(R.string.kk_gift_price, "10"), cell(prompted, R.id.kk_vr_gift_name, R.id.kk_vr_gift_price));
        assertEquals("1,190 " + room.getString(R.string.kk_money), ((TextView) room.findViewById(R.id.cur_mon)).getText().toString());

        // the room server finds the session gone (20020107): the relogin dialog logs in again through the session service
        int before = UserRun.server().received.size();
        UserRun.server().toRoom(10005, "{\"MsgTag\":20020107}");
        String relogin = room.getString(R.string.kk_relogin);
        UserRun.waitFor(() -> button(relogin) != null);
        UserRun.click(button(relogin));
        UserRun.waitFor(() -> UserRun.server().received.subList(before, UserRun.server().received.size()).stream()
                .anyMatch(r -> r.contains("\"account\":\"10002\",\"loginType\":40")));

        // the login closes the room socket (MainActivity, -65501); the room connects again (4003) and enters anew, and a
        // chat line the room server sends shows on the landscape page
        UserRun.waitFor(() -> UserRun.server().received.subList(before, UserRun.server().received.size()).stream()
                .anyMatch(m -> m.startsWith("socket {\"MsgTag\":10010201,\"roomId\":10005")));
        UserRun.server().toRoom(10005, "{\"MsgTag\":10010209,\"chatType\":0,\"content\":\"welcome back\",\"sUserId\":10001,\"sNickname\":\"Ann\"}");
        UserRun.waitForText(room, "welcome back");

        // back on the vertical page, the exit first shows the room's guide, which a tap closes; then it leaves the room
        UserRun.click(bars(room));
        UserRun.waitFor(() -> shown(room, FragmentFactory.VertRoomFragment12.class) != null);
        ViewGroup vertical = (ViewGroup) shown(room, FragmentFactory.VertRoomFragment12.class).getView();
        UserRun.click(vertical.findViewById(R.id.btn_exit));
        UserRun.click(vertical.getChildAt(vertical.getChildCount() - 1));
        UserRun.click(vertical.findViewById(R.id.btn_exit));
        UserRun.closed(room);

        // Eve's room again, turned to landscape and left by the back key; Fay's doll room then asks its address and
        // connects (10010201): its machine's price shows, more than Bob has, which its start checks; nothing throws on any
        // thread (the player's release runs on a worker)
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            thrown.add(e);
            app.uncaughtException(t, e);
        });
        KKRoomActivity again = RoomRun.enterFromHotList(main, "Eve");
        UserRun.click(shown(again, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.vr_turn_hori_btn));
        UserRun.waitFor(() -> shown(again, FragmentFactory.VrHoriRoomFragment12.class) != null);
        UserRun.backKey(shown(again, FragmentFactory.VrHoriRoomFragment12.class).getView());
        UserRun.closed(again);
        RoomRun.tapInHotList(main, "Fay");
        KKRoomActivity doll = UserRun.next(KKRoomActivity.class);
        UserRun.waitForText(doll, "Doll price 1500");
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10006,")));
        UserRun.click(doll.findViewById(R.id.start_game));
        UserRun.waitFor(() -> button("Not enough money") != null);
        assertEquals("[]", thrown.toString());
    }

    /** The landscape page's close, once a tap on the page (unless they show) shows its bars. */
    private static View bars(KKRoomActivity room) {
        View close = shown(room, FragmentFactory.VrHoriRoomFragment12.class).getView().findViewById(R.id.close_vr_btn);
        if (!close.isEnabled()) {
            long t = SystemClock.uptimeMillis();
            room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
            room.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 300, 0));
        }
        UserRun.waitFor(close::isEnabled);
        return close;
    }

    /** A gift cell's name and price. */
    private static String cell(View cell, int name, int price) {
        return ((TextView) cell.findViewById(name)).getText() + " " + ((TextView) cell.findViewById(price)).getText();
    }


    /** The button with that text on a dialog that shows, or null. */
    private static View button(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View found = d.isShowing() ? UserRun.find(d.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The room's fragment of that kind if it shows, else null. */
    private static Fragment shown(KKRoomActivity room, Class<?> kind) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.isVisible() && f.getView().isShown()) {
                return f;
            }
        }
        return null;
    }
}
