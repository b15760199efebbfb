package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.wish.BuyWishActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Buying an actor's wish in her room: the room menu's wish entry lists her wishes; one picked opens its buy screen, where
// five of it by Alipay go to the payer as 5 yuan for her wish, and the payer stand-in answers unpaid.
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
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserRun.click(UserRun.find(menu, room.getString(R.string.kk_room_menutitle_wish)));
        View wishes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserRun.waitFor(() -> UserRun.find(wishes, "Microphone") != null);
        View wish = (View) UserRun.find(wishes, "Microphone").getParent();
        UserRun.click(wish.findViewById(R.id.button));
        BuyWishActivity buy = UserRun.next(BuyWishActivity.class);
        UserRun.waitForText(buy, "Microphone");
        UserRun.waitFor(() -> ((GridView) buy.findViewById(R.id.grid_view)).getChildCount() == 3);
        UserRun.click(((GridView) buy.findViewById(R.id.grid_view)).getChildAt(1).findViewById(R.id.text));
        UserRun.click(buy.findViewById(R.id.charge));
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        JSONObject sent = new JSONObject(order.substring(order.indexOf(' ') + 1));
        assertEquals(500, sent.getLong("payMoney"));
        assertEquals("71", sent.getString("params"));
    }
}
