package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

// Following the room's owner from a room entered from the hot list, scrolled down to a date room (roomSource 14,
// Ida's), whose guide, shown on a first visit, its jump closes: its seats show the room server's seat list (61100000),
// asked once the room is entered, two rows of them, and a seated user's avatar opens her card, as does the profile in the menu of the sponsor seat (Kim's), which its tap opens; its header's rank, guard and audience entries open their popups; the follow button
// sends the follow request (10003001 with the owner's id) and, once it succeeds, goes away; its chat's emoticon goes out
// as the mic room's does (RoomChatTest); the exit (top right) asks
// about following before leaving, and its dialog's exit leaves. Back on the hot list, Hal's program room (roomSource
// 8), turned to landscape by its more menu: a tap on its room info opens the act list (50001013) with its rows, whose
// back closes it, and its rank entry the room's rank, whose rich tab turns to the rich rank.
// Before the turn, its header's rank entry opens the guard popup, its guard entry the guard list; after it, the bottom bar's gift opens the landscape
// gift panel, whose Rose goes to Hal (10010208) and lowers Bob's balance, and whose stock tab lists his Stars (10010266),
// one of which sent brings the combo button, whose tap makes the page's gift banner read 2; its share opens the share panel, its danmu the
// danmu input, whose line goes out (10010209) and shows in the room's chat once its scale turns back to the portrait
// room, and its exit, once the exit guide is tapped away, closes the room. In Kim's guest room (roomSource 7) the
// audience entry lists Bob; the gift panel's recipient lists the guests on stage (10010396, Dan and Cat): Cat, chosen, gets a Rose,
// after which the list holds each once and Dan, chosen, gets the next;
// turned to landscape, its top bar's audience opens the guests' rank, whose artist tab lists Cat (10010395) and fans tab Bob,
// its share the share panel, its bar's gift the landscape panel, whose receivers list Cat, who, chosen, gets a Rose, and its exit
// closes the room.
@RunWith(RobolectricTestRunner.class)
public class RoomFollowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theFollowButtonFollowsTheOwnerAndTheProgramRoomListsItsActs() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ida");
        UserRun.click(UserRun.waitForText(room, room.getString(R.string.kk_jump)));
        View seats = room.findViewById(R.id.grid_view); // the seats the room server lists (61100000), two rows of them
        UserRun.waitFor(() -> seats.isShown() && seats.getHeight() > 0 && UserRun.find(seats, "Cat") != null
                && UserRun.find(seats, "Dan") != null && ((GridView) seats).getChildCount() == 5);
        // a seated user's avatar opens her card, which its close closes
        UserRun.click(((View) UserRun.find(seats, "Cat").getParent()).findViewById(R.id.avatar));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Cat") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.close_icon));
        UserRun.waitFor(() -> UserRun.popup() == null);
        // the sponsor seat (type 1, Kim's), in the date area's lower right cell over the seats' grid, opens its menu, whose profile opens Kim's card
        View sponsor = room.findViewById(R.id.tyrant_seat_root);
        UserRun.waitFor(() -> UserRun.find(sponsor, "Kim") != null);
        UserRun.click(sponsor);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.kk_other_profile)));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Kim") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.close_icon));
        UserRun.waitFor(() -> UserRun.popup() == null);
        // the header's entries: the rank's opens the guard popup with the server's levels (20031001), the guard's the
        // room's guards, none of Ida's 32 seats taken, each closed by its back; the audience's the audience list
        // (10010206, Bob), closed by the back key
        UserRun.click(room.findViewById(R.id.rank_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Silver guard") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(room.findViewById(R.id.btn_guard));
        UserRun.waitFor(() -> UserRun.popup() != null
                && UserRun.find(UserRun.popup(), room.getString(R.string.kk_room_guard_info_title, "0", "32")) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(room.findViewById(R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Bob") != null);
        back(UserRun.popup());
        View follow = room.findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        UserRun.click(follow);
        UserRun.waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.startsWith("10003001 ") && m.contains("\"followedIds\":10009")));
        UserRun.click(room.findViewById(R.id.btn_public_chat)); // the chat's emoticon panel, as the mic room's
        RoomChatTest.anEmoticonGoesOutAsTheRoomsChat(room);

        UserRun.click(room.findViewById(R.id.btn_exit));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        UserRun.closed(room);
        KKRoomActivity program = RoomRun.enterFromHotList(main, "Hal");
        UserRun.click(RoomRun.shown(program, R.id.rank_layout)); // the header's rank entry opens the guard popup
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Silver guard") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(program.findViewById(R.id.btn_guard)); // the header's guard entry opens the guard list
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.open_btn) != null
                && UserRun.find(UserRun.popup(), program.getString(R.string.kk_room_guard_info_title, "0", "32")) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        turn(program);
        UserRun.waitFor(() -> landscape(program) != null // once the room's info shows in it
                && UserRun.find(landscape(program).findViewById(R.id.base_roominfo_view), "10008") != null);
        UserRun.click(landscape(program).findViewById(R.id.base_roominfo_view));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        View acts = UserRun.popup();
        assertTrue(UserRun.find(acts, "Hal") != null);
        UserRun.click(acts.findViewById(R.id.left_bt));
        assertNull(UserRun.popup());
        // its rank entry opens the room's rank, whose rich tab, under the title row, turns to the rich rank
        UserRun.click(landscape(program).findViewById(R.id.rank_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.rank_tab_rich) != null);
        View rank = UserRun.popup();
        UserRun.click(rank.findViewById(R.id.rank_tab_rich));
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) rank.findViewById(R.id.rank_viewpager)).getCurrentItem() == 1);
        UserRun.click(rank.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);

        // the bottom bar's gift opens the landscape gift panel with Bob's balance; a Rose goes to Hal, and opened again
        // the panel shows what the server left
        UserRun.click(landscape(program).findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.giftsList) != null
                && UserRun.find(UserRun.popup().findViewById(R.id.giftsList), "Rose") != null);
        View panel = UserRun.popup();
        assertEquals("1,200", ((TextView) panel.findViewById(R.id.go_fill_mon)).getText().toString());
        UserRun.click(UserRun.find(panel.findViewById(R.id.giftsList), "Rose"));
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10008")));
        UserRun.click(panel.findViewById(R.id.tab_close));
        assertNull(UserRun.popup());
        UserRun.click(landscape(program).findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.go_fill_mon) != null
                && "1,190".equals(((TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString()));
        View again = UserRun.popup(); // its stock tab lists Bob's Stars (10010266); one sent, the combo's tap makes it 2
        UserRun.click(UserRun.find(again.findViewById(R.id.tab_layout), program.getString(R.string.kk_gift_category_stock)));
        UserRun.waitFor(() -> UserRun.find(again.findViewById(R.id.giftsList), "Star") != null);
        ShadowChoreographer.setPaused(true); // the host's frames at their pace, so that the combo's window lasts
        UserRun.click(UserRun.find(again.findViewById(R.id.giftsList), "Star"));
        UserRun.click(again.findViewById(R.id.send_gift_btn));
        // the banner and the stock's new count come from the room server in real time: meanwhile the host's clock keeps to
        // the real one, as a phone's does, so that the combo's window still runs when it is tapped
        long lead = SystemClock.uptimeMillis() - System.currentTimeMillis();
        UserRun.waitFor(() -> UserRun.inStep(lead) && UserRun.find(landscape(program), "Star") != null);
        UserRun.waitFor(() -> UserRun.inStep(lead) && UserRun.find(again.findViewById(R.id.giftsList), program.getString(R.string.kk_send_gift_num) + "2") != null);
        UserRun.click(again.findViewById(R.id.tab_close));
        UserRun.click(landscape(program).findViewById(R.id.gift_combo_btn));
        View banner = (View) UserRun.find(landscape(program), "Star").getParent();
        UserRun.waitFor(() -> ((TextView) banner.findViewById(R.id.num)).getText().toString().trim().equals("2"));
        ShadowChoreographer.setPaused(false);

        // the landscape share opens the room's share panel, which a tap above closes; the scale turns back to the
        // portrait room, whose more menu turns it again; the landscape exit closes the room as the portrait one does
        UserRun.click(landscape(program).findViewById(R.id.btn_share));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.url_copy) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.dismiss_view));
        UserRun.waitFor(() -> UserRun.popup() == null);
        // the bar's danmu opens the danmu input, whose line goes out as the room's chat line; back in portrait (the scale)
        // the room's chat shows it
        UserRun.click(landscape(program).findViewById(R.id.send_danmu));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.edit_content) != null);
        View input = UserRun.popup();
        UserRun.click(input.findViewById(R.id.edit_content));
        ((EditText) input.findViewById(R.id.edit_content)).setText("hi Hal");
        UserRun.click(input.findViewById(R.id.btn_send_top));
        UserRun.waitFor(() -> UserRun.popup() == null && UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010209") && m.contains("\"content\":\"hi Hal\"")));
        UserRun.click(landscape(program).findViewById(R.id.btn_scale));
        UserRun.waitFor(() -> landscape(program) == null && RoomRun.shown(program, R.id.btn_more).isShown());
        UserRun.waitFor(() -> UserRun.find(program.findViewById(R.id.chat_list), "Bob:hi Hal") != null);
        turn(program);
        UserRun.waitFor(() -> landscape(program) != null);
        ViewGroup page = (ViewGroup) landscape(program);
        int views = page.getChildCount();
        UserRun.click(page.findViewById(R.id.btn_exit));
        assertEquals(views + 1, page.getChildCount()); // within minutes of entering, the exit guide covers the page
        UserRun.click(page.getChildAt(views)); // a tap closes it, and the exit leaves
        UserRun.click(page.findViewById(R.id.btn_exit));
        UserRun.closed(program);
        KKRoomActivity guest = RoomRun.enterFromHotList(main, "Kim"); // the guest room's audience entry lists Bob
        UserRun.click(RoomRun.shown(guest, R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Bob") != null);
        back(UserRun.popup());
        // its gift panel asks for the guests on stage (10010395): the recipient's list names Cat, who, chosen, gets the Rose
        UserRun.click(RoomRun.shown(guest, R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null);
        View gifts = UserRun.popup();
        UserRun.waitFor(() -> {
            if (UserRun.popup() == gifts) { // until the guests have come, a tap on the recipient opens nothing
                UserRun.click(gifts.findViewById(R.id.send_to_edit));
            }
            return UserRun.popup() != gifts && UserRun.find(UserRun.popup(), "Cat") != null;
        });
        UserRun.click(UserRun.find(UserRun.popup(), "Cat"));
        assertEquals("Cat", ((TextView) gifts.findViewById(R.id.send_to_edit)).getText().toString());
        UserRun.click(((ViewGroup) gifts.findViewById(R.id.pop_gift_grid_root)).getChildAt(0));
        UserRun.click(gifts.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"giftId\":40001,\"dUserId\":10011,\"artistId\":10003")));
        // the list then holds each guest once, Dan (on stage before Cat) too, who, chosen, gets the next Rose
        UserRun.click(gifts.findViewById(R.id.send_to_edit));
        UserRun.waitFor(() -> UserRun.popup() != gifts && UserRun.find(UserRun.popup(), "Cat") != null);
        ViewGroup receivers = UserRun.popup().findViewById(R.id.send_list);
        assertTrue(receivers.getChildCount() == 2 && UserRun.find(receivers, "Dan") != null);
        UserRun.click(UserRun.find(receivers, "Dan"));
        UserRun.click(((ViewGroup) gifts.findViewById(R.id.pop_gift_grid_root)).getChildAt(0));
        UserRun.click(gifts.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"giftId\":40001,\"dUserId\":10011,\"artistId\":10004")));
        UserRun.click(gifts.findViewById(R.id.tab_close));
        // turned to landscape, its top bar's audience opens the guests' rank: its artist tab lists Cat, its fans tab Bob,
        // who gave; its share opens the share panel; its exit leaves the room
        turn(guest);
        UserRun.waitFor(() -> landscape(guest) != null);
        View hori = landscape(guest);
        UserRun.click(hori.findViewById(R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.rank_tab_week) != null);
        View guests = UserRun.popup();
        // the artists' answer, come before the room kept the rank, is lost: the tab, tapped, asks again
        UserRun.waitFor(() -> UserRun.find(guests, "Cat") != null, () -> UserRun.click(guests.findViewById(R.id.rank_tab_today)));
        UserRun.click(guests.findViewById(R.id.rank_tab_week));
        UserRun.waitFor(() -> UserRun.find(guests, "Bob") != null);
        UserRun.click(guests.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(hori.findViewById(R.id.btn_share));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.url_copy) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.dismiss_view));
        UserRun.waitFor(() -> UserRun.popup() == null);
        // its bar's gift opens the landscape panel, whose receivers list the guests on stage: Cat, chosen, gets a Rose
        UserRun.click(hori.findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.receive_list) != null
                && UserRun.find(UserRun.popup().findViewById(R.id.receive_list), "Cat") != null);
        View horiGifts = UserRun.popup();
        UserRun.click(UserRun.find(horiGifts.findViewById(R.id.receive_list), "Cat"));
        UserRun.click(UserRun.find(horiGifts.findViewById(R.id.giftsList), "Rose"));
        UserRun.click(horiGifts.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().filter(m -> m.contains("\"giftId\":40001,\"dUserId\":10011,\"artistId\":10003")).count() == 2);
        UserRun.click(horiGifts.findViewById(R.id.tab_close));
        UserRun.click(hori.findViewById(R.id.btn_exit));
        UserRun.closed(guest);
    }

    /** The back key on a popup's window, which closes it. */
    private static void back(View popup) {
        UserRun.backKey(popup);
        UserRun.waitFor(() -> UserRun.popup() == null);
    }

    /** Turns the room to landscape by the more menu's entry. */
    private static void turn(KKRoomActivity program) {
        UserRun.click(RoomRun.shown(program, R.id.btn_more));
        String turn = program.getString(R.string.kk_room_menutitle_screen_h);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_more_grid_root) != null);
        GridView menu = UserRun.popup().findViewById(R.id.pop_more_grid_root);
        menu.setSelection(menu.getCount() - 1); // the user scrolls the menu down
        UserRun.waitFor(() -> UserRun.find(menu, turn) != null);
        UserRun.click(UserRun.find(UserRun.popup(), turn));
    }

    /** The program or guest room's landscape page if it shows, else null. */
    private static View landscape(KKRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if ((f instanceof FragmentFactory.HoriRoomFragment8 || f instanceof FragmentFactory.HoriRoomFragment7) && f.isVisible() && f.getView().isShown()) {
                return f.getView();
            }
        }
        return null;
    }
}
