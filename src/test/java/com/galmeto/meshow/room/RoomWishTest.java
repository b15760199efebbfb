package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.wish.BuyWishActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Buying an actor's wish in her room: the room menu's wish entry lists her wishes; one picked opens its buy screen (that wish), where
// five of it by Alipay go to the payer as 5 yuan for her wish, and the payer stand-in answers unpaid. The same menu's gold task
// item opens the gold tasks popup, whose tabs turn its pages and whose tasks' Takes take their gold.
@RunWith(RobolectricTestRunner.class)
public class RoomWishTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void fiveOfAWishGoToThePayer() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        goldTasks(main);
        JSONObject sent = fiveOf(main, "Ann", "Microphone", 500, true);
        assertEquals(500, sent.getLong("payMoney"));
        assertEquals("71", sent.getString("params"));
        assertEquals("74", fiveOf(main, "Cat", "Cajon", 400, false).getString("params")); // another actor's wish: Cat's Cajon, her wish 74
    }

    /**
     * The room menu's gold task item opens the gold tasks popup: its tasks, and its tabs turn its pages (the sign-in tab to its
     * days); each Take, its row swiped into view, is tapped at rest and takes its gold: two of the three to take, then, opened
     * again, the one left.
     */
    private static void goldTasks(MainActivity main) {
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        View gold = openGoldTasks(room);
        ViewPager pages = gold.findViewById(R.id.main_view_page);
        UserRun.waitFor(() -> { // the gold, and the server's task below the sign-in strip: swiped to the list's end
            RecyclerView tasks = pages.findViewById(R.id.recycler_view);
            tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
            return UserRun.find(gold, "300") != null && UserRun.find(tasks, "Follow an actor") != null;
        });
        UserRun.click(gold.findViewById(R.id.txt_sign_in));
        UserRun.waitFor(() -> pages.getCurrentItem() == 1 && UserRun.find(pages, room.getString(R.string.kk_task_check_day, "02")) != null);
        UserRun.click(gold.findViewById(R.id.txt_task));
        UserRun.waitFor(() -> pages.getCurrentItem() == 0);
        take(gold, "Send a gift", 50, 350);
        take(gold, "Watch a room", 20, 370);
        UserRun.backKey(gold);
        UserRun.waitFor(() -> UserRun.popup() == null);
        take(openGoldTasks(room), "Share a room", 30, 400);
        UserRun.backKey(UserRun.popup());
        UserRun.back(room);
    }

    private static View openGoldTasks(KKRoomActivity room) {
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.click(UserRun.find(UserRun.popup(), room.getString(R.string.kk_room_menutitle_gold_task)));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.main_view_page) != null);
        return UserRun.popup();
    }

    /**
     * The list dragged back to its top, then up a little: the task, first of those to take, comes in below the sign-in
     * strip; its Take tapped toasts its gold, which the gold shown adds.
     */
    private static void take(View gold, String task, int coins, int sum) {
        RecyclerView tasks = gold.findViewById(R.id.main_view_page).findViewById(R.id.recycler_view);
        UserRun.swipe(tasks, 0.5f, 0.1f, 0.5f, 0.9f);
        UserRun.swipe(tasks, 0.5f, 0.6f, 0.5f, 0.4f);
        UserRun.click(((View) UserRun.find(tasks, task).getParent()).findViewById(R.id.take_btn));
        UserRun.waitFor(() -> gold.getContext().getString(R.string.kk_task_get_gold, "" + coins).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.waitFor(() -> UserRun.find(gold, "" + sum) != null);
    }

    /**
     * Bob in the owner's room supports her wish: its buy screen shows it and its price (where asked, a count put in over
     * the Alipay limit, 3000, shows the limit's toast and leaves the limit in the field), and five of it go to the payer (the order sent); he leaves the room.
     */
    private static JSONObject fiveOf(MainActivity main, String owner, String name, int price, boolean overLimit) throws Exception {
        KKRoomActivity room = RoomRun.enterFromHotList(main, owner);
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserRun.click(UserRun.find(menu, room.getString(R.string.kk_room_menutitle_wish)));
        View wishes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserRun.waitFor(() -> UserRun.find(wishes, name) != null);
        View wish = (View) UserRun.find(wishes, name).getParent();
        UserRun.click(wish.findViewById(R.id.button));
        BuyWishActivity buy = UserRun.next(BuyWishActivity.class);
        UserRun.waitForText(buy, name);
        UserRun.waitForText(buy, buy.getString(R.string.kk_wish_prise, price));
        UserRun.waitFor(() -> ((GridView) buy.findViewById(R.id.grid_view)).getChildCount() == 3);
        if (overLimit) {
            EditText count = buy.findViewById(R.id.edit_text);
            UserRun.click(count);
            count.setText("99999"); // set at once, as the tests type
            UserRun.waitFor(() -> (buy.getString(R.string.kk_ali_limit_tip) + 3000).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("3000", count.getText().toString());
        }
        UserRun.click(((GridView) buy.findViewById(R.id.grid_view)).getChildAt(1).findViewById(R.id.text));
        UserRun.click(buy.findViewById(R.id.charge));
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).reduce((a, b) -> b).get(); // the last order
        UserRun.back(buy);
        UserRun.back(room);
        return new JSONObject(order.substring(order.indexOf(' ') + 1));
    }
}
