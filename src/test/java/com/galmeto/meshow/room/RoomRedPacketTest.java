package com.galmeto.meshow.room;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.EncryptAccountRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.EncryptAccount;
import com.galmeto.kkpush.activity.LiveBuyTest;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.redpackage.RedPacketActivity;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The red packets of a room entered from the hot list: its more menu's tabs, at its bottom, switch between the games and
// the menu, whose honor item opens the room's honors, which their back closes, and whose red packet item opens the room's
// red packet list (20031008 for the room), which shows each packet's sender; a packet's row opens its details with who
// got how much.
@RunWith(RobolectricTestRunner.class)
public class RoomRedPacketTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theMenusRedPacketItemOpensTheRoomsRedPackets() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        String item = room.getString(R.string.kk_room_menutitle_redpackage);
        UserRun.waitFor(() -> menuItem(room, item) != null);
        // the menu's tabs at its bottom: the games' tab shows the games, the more tab the menu again
        View menu = UserRun.popup();
        UserRun.click(menu.findViewById(R.id.game_btn));
        UserRun.waitFor(() -> menu.findViewById(R.id.game_scroller).isShown() && !menu.findViewById(R.id.menu_scroller).isShown());
        UserRun.click(menu.findViewById(R.id.more_btn));
        UserRun.waitFor(() -> menu.findViewById(R.id.menu_scroller).isShown() && menuItem(room, item) != null);
        // its honor item, below the gold task item's row, scrolled to, opens the room's honors, titled, whose back closes them
        GridView items = menu.findViewById(R.id.pop_more_grid_root);
        items.setSelection(items.getCount() - 1); // the user scrolls the menu down to it
        UserRun.waitFor(() -> menuItem(room, room.getString(R.string.kk_room_menutitle_honor)) != null);
        UserRun.click((View) menuItem(room, room.getString(R.string.kk_room_menutitle_honor)).getParent());
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.honor_grid) != null);
        View honors = UserRun.popup();
        assertTrue(UserRun.find(honors, room.getString(R.string.kk_room_honor)) != null);
        UserRun.click(honors.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> !honors.isShown());
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.waitFor(() -> menuItem(room, item) != null);
        UserRun.click(menuItem(room, item));
        RedPacketActivity packets = UserRun.next(RedPacketActivity.class);
        UserRun.waitForText(packets, packets.getString(R.string.kk_redpacket_user_name, "Ann"));
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.startsWith("20031008 ") && m.contains("\"roomId\":10001")));
        UserRun.click(UserRun.find(packets.getWindow().getDecorView(), packets.getString(R.string.kk_redpacket_user_name, "Ann")));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Bob") != null);
        UserRun.backKey(UserRun.popup());
        UserRun.back(packets);
        UserRun.click(RoomRun.shown(room, R.id.btn_exit));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        UserRun.closed(room);

        // Mae's lottery room (roomSource 19): its banner shows the lottery's info (51090303), and its tap opens the
        // lottery's page for the room with Bob's lottery account (51090302)
        KKRoomActivity lottery = RoomRun.enterFromHotList(main, "Mae");
        assertTrue(lotteryPage(lottery).endsWith("/page/lottery?userId=10002&token=app1-10002&roomId=9990"));

        // a Rose that Ann, in the room over her own socket, gives Mae brings the room a treasure box (10010824); her Star,
        // half a minute into the box's minute, brings another in its place, which keeps its own minute: it still shows
        // once the first one's is over, and, tapped, opens (86000054) and shows its award, two Stars; her next Rose brings
        // another, whose award is five Roses
        LiveBuyTest.Viewer ann = LiveBuyTest.Viewer.enter(9990, 10001);
        ann.send("{\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":9990,\"giftCount\":1}");
        UserRun.waitFor(() -> lottery.findViewById(R.id.box_image) != null && lottery.findViewById(R.id.box_image).isShown());
        View first = lottery.findViewById(R.id.box_image);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ann.send("{\"MsgTag\":10010208,\"giftId\":40002,\"dUserId\":9990,\"giftCount\":1}");
        UserRun.waitFor(() -> lottery.findViewById(R.id.box_image) != null && lottery.findViewById(R.id.box_image) != first
                && lottery.findViewById(R.id.box_image).isShown());
        View second = lottery.findViewById(R.id.box_image);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(lottery.findViewById(R.id.box_image) == second && second.isShown());
        openBox(lottery, "Star", lottery.getString(R.string.kk_meshow_open_box_mount, "2", "piece"));
        ann.send("{\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":9990,\"giftCount\":1}");
        openBox(lottery, "Rose", lottery.getString(R.string.kk_meshow_open_box_mount, "5", "bunch"));
        ann.close();

        // the broadcaster's sticker over the video (10010374, as the room has it on entering: RoomTietuManager) shows at
        // its default place, the top left; the one her own screen sends (over her socket: the room hears it) shows at the
        // bottom right, as its placement file (2.json in its archive) says
        View stickers = lottery.findViewById(R.id.room_tietu_layout);
        UserRun.waitFor(() -> sticker(stickers) != null && sticker(stickers)[0] < stickers.getWidth() / 2);
        LiveBuyTest.Viewer mae = LiveBuyTest.Viewer.enter(9990, 9990);
        // her game switched on (10010421) fits the sticker to the screen (RoomTietuLayout.setScaled): it stays at the left
        int wide = ((ViewGroup) stickers).getChildAt(0).getWidth();
        mae.send("{\"MsgTag\":10010421,\"gameId\":5}");
        String told = lottery.getString(R.string.kk_meshow_game_switch_successful, "Fish");
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), told) != null);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lottery.getString(R.string.kk_ok)));
        UserRun.waitFor(() -> sticker(stickers) != null && ((ViewGroup) stickers).getChildAt(0).getWidth() != wide);
        assertTrue(sticker(stickers)[0] < stickers.getWidth() / 2);
        mae.send("{\"MsgTag\":10010374,\"pics\":[{\"pictureIndex\":2,\"marginX\":0,\"alignmentX\":0,\"marginY\":0,\"alignmentY\":0}]}");
        UserRun.waitFor(() -> sticker(stickers) != null && sticker(stickers)[0] > stickers.getWidth() / 2
                && sticker(stickers)[1] > stickers.getHeight() / 2);
        mae.close();

        // a wrong token (Ann's, for Bob) gets no lottery account (30001005), as the app's own request reads it
        GenericParser<?>[] account = {null};
        TaskRegistry.getInstance().submit(new EncryptAccountRequest(lottery, 10002, "token-10001", 1, p -> account[0] = p));
        UserRun.waitFor(() -> account[0] != null);
        assertTrue(!account[0].isSuccess() && ((EncryptAccount) account[0].getData()).userId == null);
    }

    /** Where the sticker's picture shows on the video (its left and top within the layer), or null while none shows. */
    private static int[] sticker(View stickers) {
        View picture = stickers.isShown() && ((ViewGroup) stickers).getChildCount() > 0 ? ((ViewGroup) stickers).getChildAt(0) : null;
        return picture != null && picture.getWidth() > 0 && picture.getHeight() > 0 && ((ImageView) picture).getDrawable() != null
                ? new int[] {picture.getLeft(), picture.getTop()} : null;
    }


    /**
     * The room's treasure box, once it shows, tapped: its award, which the room hears (10010825) while the open is on its
     * way, shows without the box asked again (86000053): its prize card, risen over the box, draws the gift's name and
     * amount on screen; the back key closes it.
     */
    private static void openBox(KKRoomActivity room, String gift, String award) {
        UserRun.waitFor(() -> room.findViewById(R.id.box_image) != null && room.findViewById(R.id.box_image).isShown());
        UserRun.click(room.findViewById(R.id.box_image));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), award) != null);
        assertTrue(UserRun.server().received.stream().noneMatch(m -> m.startsWith("86000053 ")));
        View result = UserRun.popup();
        UserRun.waitFor(() -> result.findViewById(R.id.live_share_btn).isShown()); // the card has risen and turned
        View card = (View) UserRun.find(result, award).getParent();
        for (int id : new int[] {R.id.share_text, R.id.share_value}) { // drawn within the window, not clipped away
            assertTrue(gift + "'s card: not on screen", card.findViewById(id).isShown() && card.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        assertTrue(((TextView) card.findViewById(R.id.share_text)).getText().toString().equals(gift));
        UserRun.backKey(UserRun.popup());
        UserRun.waitFor(() -> UserRun.popup() == null);
    }

    /** The menu item's title in the room or in the popup showing now, or null. */
    private static View menuItem(KKRoomActivity room, String title) {
        View inPop = UserRun.popup() != null ? UserRun.find(UserRun.popup(), title) : null;
        return inPop != null ? inPop : UserRun.find(room.getWindow().getDecorView(), title);
    }

    /** The address of the page that the lottery room's banner opens, tapped a second after its info shows; the page closed. */
    public static String lotteryPage(KKRoomActivity room) {
        UserRun.waitForText(room, "Draw at nine tonight");
        long looked = System.currentTimeMillis() + 1000; // the account, asked on entering, has had its time
        UserRun.waitFor(() -> System.currentTimeMillis() > looked);
        UserRun.click(room.findViewById(R.id.lottery_body));
        ActionWebview page = UserRun.next(ActionWebview.class);
        UserRun.back(page);
        return page.getIntent().getStringExtra("ActionWebview.url");
    }
}
