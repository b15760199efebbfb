package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The gift panel of a room entered from the hot list: the gift button opens it with the server's gift list (asked for as
// the room's gifts are loaded, 50001103) in the room's catalogs (10010409), the owner as the one the gift goes to and the
// user's balance; a gift tapped and sent goes out on the room socket (10010208), and the room server's word of it shows
// in the gift banner; the panel's close closes it, and opened again it shows the balance the server left; a count typed
// in the count's own entry and confirmed sends that many; a gift over
// the user's money shows the recharge prompt, one the server refuses the limit dialog, which its cancel closes.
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
    public void theGiftPanelShowsTheServersGiftsAndSendsTheOneChosen() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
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
    }

    /** A gift cell's name and price. */
    private static String cell(GridView cells, int position) {
        View cell = cells.getChildAt(position);
        return ((TextView) cell.findViewById(R.id.gift_name)).getText() + " " + ((TextView) cell.findViewById(R.id.gift_price)).getText();
    }
}
