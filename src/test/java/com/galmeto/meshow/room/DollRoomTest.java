package com.galmeto.meshow.room;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.dollive.MyDollActivity;
import master.flame.danmaku.ui.widget.DanmakuView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// A doll room (roomSource 16) from the hot list, scrolled to its end: the room opens on the doll fragment, whose record
// panel shows the server's catch records (51060204). Once the room socket opens, the machine's detail (51060203) shows its
// price, more than Bob has: the start gets the app's message for it; my dolls opens its page; the top bar's more opens the
// menu, whose help opens its page; the recharge opens the recharge; the chat brings the keyboard and the input row on it, whose line goes out on the room socket and
// comes back as a danmaku.
@RunWith(RobolectricTestRunner.class)
public class DollRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aDollRoomFromTheHotListShowsItsCatchRecordsAndItsButtonsDoTheirJobs() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.waitForText(main, "Eve");
        ListView hot = main.findViewById(R.id.hot_list_view);
        hot.setSelection(hot.getCount() - 1);
        UserRun.waitFor(() -> UserRun.find(hot, "Fay") != null);
        UserRun.click(UserRun.find(hot, "Fay"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentFactory.DollRoomFragment));
        UserRun.waitForText(room, "Bob");
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10006,\"roomSource\":16")));

        UserRun.waitForText(room, "Doll price 1500");
        UserRun.click(room.findViewById(R.id.start_game));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Not enough money") != null);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel"));

        UserRun.click(room.findViewById(R.id.right_btn));
        UserRun.back(UserRun.next(MyDollActivity.class));

        UserRun.click(room.findViewById(R.id.more));
        UserRun.click(UserRun.find(UserRun.popup(), "Doll help"));
        UserRun.back(UserRun.next(ActionWebview.class));

        UserRun.click(room.findViewById(R.id.money_layout));
        UserRun.back(UserRun.next(PaymentMethods.class));

        UserRun.click(room.findViewById(R.id.chat_btn));
        UserRun.keyboardUp();
        ((EditText) room.findViewById(R.id.edt_input)).setText("hello dolls");
        UserRun.click(room.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"content\":\"hello dolls\"")));
        DanmakuView danmaku = room.findViewById(R.id.dv_danmaku);
        UserRun.waitFor(() -> danmaku.getCurrentVisibleDanmakus().stream().anyMatch(d -> "Bob:hello dolls".contentEquals(d.b)));
    }
}
