package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.myfollow.MyLoveActivity;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// PK in a room entered from the hot list: the room server's PK info (10010405) shows the two sides' bars with their
// scores, and a later one with a new score moves the bar; a side's gift beside the bars asks in the PK pay dialog and
// its "sure, remind" sends it; the bar, tapped, opens the two sides' ranks with their portraits. The header's rank
// entry opens the guard popup with the server's guard levels and the first one's price (20031001); Silver for 30 days
// bought (20031002) shows the room's guards (20031003), Bob, in the room, above Ann's Gold guard Cat by their states
// (10010365), as the header's guard entry does; the gift panel shows the balance the purchase left, and another Silver
// asks for a recharge; out of the room, its PK countdown stops with it and My love's guard tab lists Ann's room.
@RunWith(RobolectricTestRunner.class)
public class RoomPkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void pkMessagesShowTheBars() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        UserRun.server().toRoom(10001, pkInfo(300, 100));
        UserRun.waitFor(() -> "300".equals(text(room, R.id.pk_left_num)) && "100".equals(text(room, R.id.pk_right_num)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.pk_root).getVisibility());

        UserRun.server().toRoom(10001, pkInfo(500, 100));
        UserRun.waitFor(() -> "500".equals(text(room, R.id.pk_left_num)));

        // each side's gift beside the bars asks first (the PK pay dialog); its "sure, remind" sends Ann a Rose
        UserRun.waitFor(() -> ((ImageView) room.findViewById(R.id.pk_left_gift_img)).getDrawable() != null);
        UserRun.click(room.findViewById(R.id.pk_left_gift_icon));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.kk_cancel), ((TextView) pay.findViewById(R.id.button_3)).getText().toString());
        UserRun.click(pay.findViewById(R.id.button_2));
        UserRun.waitFor(() -> !pay.isShowing() && UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10001")));

        // the bar, tapped, opens the two sides' ranks under their title, each side's portrait at the PK's path prefix
        UserRun.click(room.findViewById(R.id.progress_line));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pk_user_rank_list) != null);
        View ranks = UserRun.popup();
        assertEquals(room.getString(R.string.kk_pk_user_rank_title), ((TextView) ranks.findViewById(R.id.kk_title_text)).getText().toString());
        Drawable.ConstantState blank = room.getResources().getDrawable(R.drawable.kk_head_avatar_women).getConstantState();
        UserRun.waitFor(() -> java.util.stream.IntStream.of(R.id.left_anchor_head, R.id.right_anchor_head)
                .mapToObj(id -> ((ImageView) ranks.findViewById(id)).getDrawable())
                .allMatch(head -> head != null && head.getConstantState() != blank));

        // the header's rank entry, beside the audience button
        UserRun.click(((View) RoomRun.shown(room, R.id.btn_audience).getParent()).findViewById(R.id.rank_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Silver guard") != null
                && "800".equals(((TextView) UserRun.popup().findViewById(R.id.guard_price_txt)).getText().toString()));

        // Silver for 30 days, 800 of Bob's 1190: the room's guards, Ann's Gold guard Cat and now Bob, show at once in the
        // order of their states (10010365), Bob, in the room, first, with his level's icon, as the header's guard entry
        // does; the gift panel shows the 390 left, and another Silver, from the guard list, asks for a recharge
        long bought = SystemClock.uptimeMillis();
        chooseSilver30();
        UserRun.click(UserRun.popup().findViewById(R.id.btn_buy));
        UserRun.waitFor(() -> "Room guard buy success".equals(ShadowToast.getTextOfLatestToast()) && guardsShowBobThenCat());
        assertTrue(SystemClock.uptimeMillis() - bought < 5000);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(RoomRun.shown(room, R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.go_fill_mon) != null);
        assertEquals("390", ((TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString());
        UserRun.click(UserRun.popup().findViewById(R.id.tab_close));
        UserRun.click(room.findViewById(R.id.btn_guard));
        UserRun.waitFor(RoomPkTest::guardsShowBobThenCat);
        UserRun.click(UserRun.popup().findViewById(R.id.open_btn));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Silver guard") != null);
        chooseSilver30();
        assertTrue(UserRun.popup().findViewById(R.id.warn_fill_money).isShown());

        // out of the room, its PK countdown stops with it; My love's guard tab lists Ann's room, whose guard he bought
        TextView pkTime = room.findViewById(R.id.pk_time);
        UserRun.back(room);
        String left = pkTime.getText().toString();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(left, pkTime.getText().toString());
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.click(main.findViewById(R.id.manage_guard_room_panel));
        MyLoveActivity love = UserRun.next(MyLoveActivity.class);
        UserRun.click(love.findViewById(R.id.guard_attention));
        ViewPager pages = love.findViewById(R.id.viewPager);
        UserRun.waitFor(() -> java.util.stream.IntStream.range(0, pages.getChildCount()).mapToObj(pages::getChildAt)
                .anyMatch(page -> page.getLeft() == pages.getCurrentItem() * pages.getWidth() && UserRun.find(page, "Ann") != null));
    }

    /**
     * A two-side PK (pkVersion 2) of Ann's room against Cat's, 280 of its 300 seconds left, a Rose each side's gift, each
     * side's portrait under the PK's path prefix.
     */
    private static String pkInfo(int annScore, int catScore) throws Exception {
        JSONObject pk = new JSONObject().put("pkId", 7).put("pkVersion", 2).put("pkDuration", 300).put("pkLeftTime", 280)
                .put("keepDuration", 60).put("pathPrefix", "${server}/img/")
                .put("leftTeamInfo", new JSONObject().put("userId", 10001).put("nickname", "Ann").put("portrait", "ann.png").put("pkTotal", annScore).put("giftId", 40001).toString())
                .put("rightTeamInfo", new JSONObject().put("userId", 10003).put("nickname", "Cat").put("portrait", "cat.png").put("pkTotal", catScore).put("giftId", 40001).toString());
        return new JSONObject().put("MsgTag", 10010405).put("pkInfo", pk.toString()).toString();
    }

    /**
     * The guard list, loaded, shows Bob above Cat, 2 of its 32 seats, Bob with his level's icon from the server in place
     * of the blank.
     */
    private static boolean guardsShowBobThenCat() {
        ListView list = UserRun.popup() == null ? null : (ListView) UserRun.popup().findViewById(R.id.list);
        if (list == null || list.getChildCount() != 2 || ShadowDialog.getLatestDialog().isShowing()
                || UserRun.find(list.getChildAt(1), "Cat") == null) {
            return false;
        }
        TextView bob = UserRun.find(list.getChildAt(0), "Bob");
        Drawable icon = bob == null ? null : ((ImageView) ((View) bob.getParent()).findViewById(R.id.guard_icon)).getDrawable();
        return icon != null && icon.getConstantState() != bob.getResources().getDrawable(R.drawable.kk_bg_transparent).getConstantState()
                && UserRun.find(UserRun.popup(), "Room guard info title 2 32") != null;
    }

    private static void chooseSilver30() {
        UserRun.click(UserRun.find(UserRun.popup(), "Silver guard"));
        UserRun.click(UserRun.find(UserRun.popup(), "Room guard peroid 30"));
    }

    private static String text(KKRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
