package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkpush.activity.LiveBuyTest;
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

// The gift panel of a room entered from the hot list: the gift button opens it with the server's gift list (asked for as
// the room's gifts are loaded, 50001103) in the room's catalogs (10010409), the owner as the one the gift goes to and the
// user's balance; a gift tapped and sent goes out on the room socket (10010208), and the room server's word of it shows
// in the gift banner; the panel's close closes it, and opened again it shows the balance the server left; its stock tab
// shows the user's stock (10010266), a stock gift sent takes one from it and no money, and its combo button sends it again
// as a hit again, which the banner counts; a count typed in the count's own entry and confirmed sends that many; a gift over
// the user's money shows the recharge prompt, one the server refuses the limit dialog, which its cancel closes. Turned to
// landscape by the more menu, the landscape page's rank entry opens the room's rank, whose today tab lists Bob, and its
// bar's gift the landscape panel, whose Rose goes out, and a gift over the money the recharge prompt; a Castle of the user's stock
// sent from it brings the combo button, whose tap makes the page's banner read 2; the back key leaves the room.
// In Jay's live-buy room, where Jay, over his own socket as his push page, has put a product up before Bob enters, the
// sale shows its price;
// the room's bid button bids it up by its mark-up, which the top bid then shows; Jay's hammer and its end show the
// viewer the sale's result, Bob and his price.
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theGiftPanelShowsTheServersGiftsAndSendsTheOneChosen() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.startsWith("50001103 ")));
        UserRun.click(RoomRun.shown(room, R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null
                && ((GridView) UserRun.popup().findViewById(R.id.pop_gift_grid_root)).getCount() == 3);
        assertEquals("Ann", UserRun.find(UserRun.popup().findViewById(R.id.send_to_edit), "Ann").getText().toString());
        assertTrue(UserRun.find(UserRun.popup().findViewById(R.id.tab_layout), "Hot") != null);
        // the panel's money shows Bob's balance, which the login gave
        assertEquals("1,200", ((TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString());

        View panel = UserRun.popup();
        GridView cells = (GridView) panel.findViewById(R.id.pop_gift_grid_root);
        // each cell shows its gift's name and price from the gift list
        assertEquals("Rose " + room.getString(R.string.kk_gift_price, "10"), cell(cells, 0));
        assertEquals("Star " + room.getString(R.string.kk_gift_price, "100"), cell(cells, 1));
        UserRun.click(cells.getChildAt(0));
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10001")));
        // the room server tells the room of the gift (10010208): its banner shows the sender and the gift
        UserRun.waitForText(room, "Rose");
        TextView gift = UserRun.find(room.getWindow().getDecorView(), "Rose");
        assertEquals("Bob", ((TextView) ((View) gift.getParent()).findViewById(R.id.name)).getText().toString());
        // the panel's close closes it; the gift button opens it again
        UserRun.click(panel.findViewById(R.id.tab_close));
        assertNull(UserRun.popup());
        UserRun.click(RoomRun.shown(room, R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null);
        panel = UserRun.popup();
        cells = (GridView) panel.findViewById(R.id.pop_gift_grid_root);
        assertEquals("1,190", ((TextView) panel.findViewById(R.id.go_fill_mon)).getText().toString()); // what the server left

        // the stock tab asks the room for Bob's stock (10010266): his three Stars; one sent takes one from his stock, not
        // his money, and the combo button shows, whose tap sends it again as a hit again: the banner counts 2. The host
        // draws frames at their own pace meanwhile (not each animation to its end at once), so the combo's window lasts
        UserRun.click(UserRun.find(panel.findViewById(R.id.tab_layout), room.getString(R.string.kk_gift_category_stock)));
        View stock = panel.findViewById(R.id.giftscroller);
        UserRun.waitFor(() -> UserRun.find(stock, "Star") != null);
        assertEquals(room.getString(R.string.kk_send_gift_num) + "3", stockCount(stock));
        ShadowChoreographer.setPaused(true);
        UserRun.click(UserRun.find(stock, "Star"));
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        long lead = SystemClock.uptimeMillis() - System.currentTimeMillis(); // the host's clock keeps to the real one meanwhile
        UserRun.waitFor(() -> UserRun.inStep(lead) && UserRun.find(room.getWindow().getDecorView(), "Star") != null);
        UserRun.waitFor(() -> UserRun.inStep(lead) && UserRun.find(stock, room.getString(R.string.kk_send_gift_num) + "2") != null); // the open panel: two left
        UserRun.click(panel.findViewById(R.id.tab_close));
        UserRun.click(RoomRun.shown(room, R.id.gift_combo_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"hitAgain\":1,\"storeHouseCount\":1")));
        View banner = (View) UserRun.find(room.getWindow().getDecorView(), "Star").getParent();
        UserRun.waitFor(() -> ((TextView) banner.findViewById(R.id.num)).getText().toString().trim().equals("2"));
        ShadowChoreographer.setPaused(false);
        UserRun.click(RoomRun.shown(room, R.id.btn_gift)); // opened again: one Star left, the money as it was
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Star") != null);
        assertEquals(room.getString(R.string.kk_send_gift_num) + "1", stockCount(UserRun.popup()));
        assertEquals("1,190", ((TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString());
        panel = UserRun.popup();
        UserRun.click(UserRun.find(panel.findViewById(R.id.tab_layout), "Hot"));
        cells = (GridView) panel.findViewById(R.id.pop_gift_grid_root);

        // the count's own entry, the count list's first row, stands in for the panel: three typed and confirmed show the
        // panel again with that count, and three Roses go out
        UserRun.click(panel.findViewById(R.id.gift_num_edit));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.num_list) != null);
        UserRun.click(UserRun.find(UserRun.popup(), room.getString(R.string.kk_gift_num_other)));
        UserRun.waitFor(() -> room.findViewById(R.id.gift_num_layout).isShown());
        ((EditText) room.findViewById(R.id.gift_num)).setText("3");
        UserRun.click(room.findViewById(R.id.gift_sure));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null);
        panel = UserRun.popup();
        cells = (GridView) panel.findViewById(R.id.pop_gift_grid_root);
        assertEquals("3", ((TextView) panel.findViewById(R.id.gift_num_edit)).getText().toString());
        UserRun.click(cells.getChildAt(0));
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"giftId\":40001") && m.contains("\"giftCount\":3")));

        // a gift over Bob's money (the Castle, 2000: he has 1160 left), which the room server refuses (50010202), shows
        // the recharge prompt, and no banner
        UserRun.click(cells.getChildAt(2));
        UserRun.click(panel.findViewById(R.id.send_gift_btn));
        String noMoney = room.getString(R.string.kk_not_enough_money);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noMoney) != null);
        assertTrue(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.kk_give_money)) != null);
        assertNull(UserRun.find(room.getWindow().getDecorView(), "Castle"));

        // a gift the room server refuses (8: it needs rich level 11) shows the limit dialog
        UserRun.server().toRoom(10001, "{\"MsgTag\":8}");
        String needsLevel = room.getString(R.string.kk_room_gift_belong_lv11);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), needsLevel) != null);
        Dialog limit = ShadowDialog.getLatestDialog(); // its cancel closes it
        UserRun.click(limit.findViewById(R.id.cancel_btn));
        assertFalse(limit.isShowing());

        // turned to landscape by the more menu's entry (its list scrolled to it): the landscape page (RankFragment) shows
        // its rank entry at the top, which opens the room's rank, and the bottom bar's gift the landscape gift panel, whose
        // Rose goes to Ann; the back key leaves the room
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_more_grid_root) != null);
        GridView menu = UserRun.popup().findViewById(R.id.pop_more_grid_root);
        menu.setSelection(menu.getCount() - 1); // the user scrolls the menu down
        String turn = room.getString(R.string.kk_room_menutitle_screen_h);
        UserRun.waitFor(() -> UserRun.find(menu, turn) != null);
        UserRun.click(UserRun.find(menu, turn));
        UserRun.waitFor(() -> landscape(room) != null);
        View page = landscape(room);
        assertTrue(UserRun.find(page.findViewById(R.id.rank_layout), room.getString(R.string.kk_rank_ten_thousand)) != null);
        UserRun.click(page.findViewById(R.id.rank_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), room.getString(R.string.kk_room_rank_all)) != null);
        View rank = UserRun.popup(); // its today tab lists Bob with the 40 he gave Ann; the week's, and today again, too
        ViewPager pages = (ViewPager) rank.findViewById(R.id.rank_viewpager);
        // today's answer, come before the room kept the rank, is lost: week and today, tapped, ask again
        UserRun.waitFor(() -> UserRun.find(pages.getChildAt(0), "Bob") != null, () -> {
            UserRun.click(rank.findViewById(R.id.rank_tab_week));
            UserRun.click(rank.findViewById(R.id.rank_tab_today));
        });
        assertEquals("40", ((TextView) ((View) UserRun.find(pages.getChildAt(0), "Bob").getParent()).findViewById(R.id.money_text)).getText().toString());
        UserRun.click(rank.findViewById(R.id.rank_tab_week));
        UserRun.click(rank.findViewById(R.id.rank_tab_today)); // its loader goes once the list has come
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(rank.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(page.findViewById(R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.giftsList) != null
                && UserRun.find(UserRun.popup().findViewById(R.id.giftsList), "Rose") != null);
        View hori = UserRun.popup();
        assertEquals("1,160", ((TextView) hori.findViewById(R.id.go_fill_mon)).getText().toString());
        long roses = roses();
        UserRun.click(UserRun.find(hori.findViewById(R.id.giftsList), "Rose"));
        UserRun.click(hori.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> roses() == roses + 1);
        UserRun.click(UserRun.find(hori.findViewById(R.id.giftsList), "Castle")); // over his money: the recharge prompt
        UserRun.click(hori.findViewById(R.id.send_gift_btn));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != limit && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), noMoney) != null);
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.negative_button));
        // its stock tab: a Castle of Bob's stock sent brings the combo button, whose tap makes the page's banner read 2
        UserRun.click(UserRun.find(hori.findViewById(R.id.tab_layout), room.getString(R.string.kk_gift_category_stock)));
        UserRun.waitFor(() -> UserRun.find(hori.findViewById(R.id.giftsList), room.getString(R.string.kk_send_gift_num) + "6") != null);
        ShadowChoreographer.setPaused(true);
        UserRun.click(UserRun.find(hori.findViewById(R.id.giftsList), "Castle"));
        UserRun.click(hori.findViewById(R.id.send_gift_btn));
        long castleLead = SystemClock.uptimeMillis() - System.currentTimeMillis();
        UserRun.waitFor(() -> UserRun.inStep(castleLead) && UserRun.find(page, "Castle") != null);
        UserRun.click(hori.findViewById(R.id.tab_close));
        assertNull(UserRun.popup());
        UserRun.click(page.findViewById(R.id.gift_combo_btn));
        View castle = (View) UserRun.find(page, "Castle").getParent();
        UserRun.waitFor(() -> ((TextView) castle.findViewById(R.id.num)).getText().toString().trim().equals("2"));
        ShadowChoreographer.setPaused(false);
        UserRun.back(room);
        assertTrue(room.isFinishing());

        LiveBuyTest.Viewer jay = LiveBuyTest.Viewer.enter(10010, 10010);
        jay.send("{\"MsgTag\":10010443,\"productName\":\"Tea set\",\"askingPrice\":1000,\"markUp\":200,\"postage\":0}");
        UserRun.waitFor(() -> jay.last("10010444") != null); // the sale is on before Bob enters
        KKRoomActivity buy = RoomRun.enterFromHotList(main, "Jay");
        View bid = RoomRun.shown(buy, R.id.auction_action_btn);
        TextView top = RoomRun.shown(buy, R.id.auction_top_nick_and_price);
        String none = buy.getString(R.string.kk_meshow_live_buy_auction_top_none);
        UserRun.waitFor(() -> bid.isShown() && top.getText().toString()
                .equals(buy.getString(R.string.kk_meshow_live_buy_auction_top_nick_and_price, none, "10")));
        UserRun.click(bid); // the sale's price, raised by its mark-up
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010449") && m.contains("\"nowPrice\":1000")));
        UserRun.waitFor(() -> top.getText().toString()
                .equals(buy.getString(R.string.kk_meshow_live_buy_auction_top_nick_and_price, "Bob", "12")));
        String saleId = jay.last("10010444").get("saleId").toString();
        jay.send("{\"MsgTag\":10010446,\"saleId\":" + saleId + "}"); // the hammer; its countdown over, the end
        UserRun.waitFor(() -> RoomRun.shown(buy, R.id.count_down_root).isShown());
        jay.send("{\"MsgTag\":10010448,\"saleId\":" + saleId + "}");
        View result = RoomRun.shown(buy, R.id.auction_result_root);
        UserRun.waitFor(result::isShown);
        assertEquals(buy.getString(R.string.kk_meshow_live_buy_auction_success_result, "Bob", "12.00"),
                ((TextView) result.findViewById(R.id.result_label)).getText().toString());
        jay.close();
    }

    /** The Roses sent to Ann on the room socket so far. */
    private static long roses() {
        return UserRun.server().received.stream().filter(m -> m.contains("\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10001")).count();
    }

    /** The stock count the Star's cell under root shows. */
    private static String stockCount(View root) {
        return ((TextView) ((View) UserRun.find(root, "Star").getParent()).findViewById(R.id.gift_price)).getText().toString();
    }

    /** The mic room's landscape page if it shows, else null. */
    private static View landscape(KKRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFactory.HoriRoomFragment1 && f.isVisible() && f.getView().isShown()) {
                return f.getView();
            }
        }
        return null;
    }

    /** A gift cell's name and price. */
    private static String cell(GridView cells, int position) {
        View cell = cells.getChildAt(position);
        return ((TextView) cell.findViewById(R.id.gift_name)).getText() + " " + ((TextView) cell.findViewById(R.id.gift_price)).getText();
    }
}
