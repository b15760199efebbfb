package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.fillmoney.PaymentMethods;
import com.galmeto.meshow.main.DeliverDollActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.room.dollive.MyDollActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLSocketFactory;
import master.flame.danmaku.ui.widget.DanmakuView;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

// A doll room (roomSource 16) from the hot list, scrolled to its end: the room opens on the doll fragment, whose record
// panel shows the server's catch records (51060204). Once the room socket opens, the machine's detail (51060203) shows its
// price, more than Bob has: the start gets the app's message for it; my dolls opens its page; the top bar's more opens the
// menu, whose help opens its page; the recharge opens the recharge; the chat brings the keyboard and the input row on it, whose line goes out on the room socket and
// comes back as a danmaku. Then the machines, the stand-in's (see aGameAtEachMachine).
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
    public void aDollRoomFromTheHotListShowsItsCatchRecordsAndItsButtonsDoTheirJobs() throws Exception {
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
        UserRun.waitFor(() -> danmaku.getCurrentVisibleDanmakus().stream().anyMatch(d -> "Bob:hello dolls".contentEquals(d.text)));
        aGameAtEachMachine(main, room);
    }

    // The machines (the stand-in's, over TLS): Bob plays Gus's, 300 a game, which doesn't catch; while Cat plays it on
    // her phone, the room shows him her playing and his start disabled; entered again, her name and his start disabled,
    // then her result, his start again and her name and avatar gone, as Dan's after a game that ends at once; Ann, signed in after him, gets her own lottery account on Mae's lottery page and plays Fay's, 1500, which catches, twice: her dolls (see myDolls).
    private static void aGameAtEachMachine(MainActivity main, KKRoomActivity fays) throws Exception {
        assertTrue(UserRun.server().received.stream().noneMatch(r -> r.startsWith("51060211 "))); // too little money: no game asked
        ShadowChoreographer.setPaused(true); // frames come as the clock goes, as on a phone: a game's 30 s run in time, not at once
        UserRun.keyboardDown();
        UserRun.click(fays.findViewById(R.id.left_bt));
        UserRun.closed(fays);
        KKRoomActivity guss = enter(main, "Gus");
        UserRun.click(play(guss, R.string.kk_dialog_result_failed, "900").findViewById(R.id.btn_give_up));
        String cats = "{\"FuncTag\":51060211,\"userId\":10000,\"token\":\"token-10003\"}"; // her phone asks for a game there
        JsonObject game;
        try (InputStream in = new URL(System.getProperty("server.address") + "/meShow/entrance?parameter=" + URLEncoder.encode(cats, "UTF-8")).openStream()) {
            game = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        DanmakuView danmaku = guss.findViewById(R.id.dv_danmaku);
        UserRun.waitFor(() -> danmaku.getCurrentVisibleDanmakus().stream().anyMatch(d -> "User play Cat".contentEquals(d.text))
                && !guss.findViewById(R.id.start_game).isEnabled());
        UserRun.click(guss.findViewById(R.id.left_bt));
        UserRun.closed(guss);
        KKRoomActivity room = enter(main, "Gus"); // while she plays: the machine's detail names her
        UserRun.waitForText(room, "Doll price 300");
        TextView player = room.findViewById(R.id.nickname);
        UserRun.waitFor(() -> "Cat".contentEquals(player.getText()) && !room.findViewById(R.id.start_game).isEnabled());
        // her grab once his phone is in the room (its detail comes over HTTP while its socket enters): else no one tells it her game ended
        UserRun.waitFor(() -> UserRun.server().received.stream().filter(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10000")).count() == 2);
        WebSocketClient machine = new WebSocketClient(URI.create(game.get("wsUrl").getAsString())) { // her coin and grab
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        machine.setSocket(SSLSocketFactory.getDefault().createSocket());
        machine.connectBlocking();
        machine.send("{\"type\":\"Insert\",\"extra\":" + game.get("catchDollRecordId") + "}");
        machine.send("{\"type\":\"Control\",\"data\":\"b\"}");
        DanmakuView danmakus = room.findViewById(R.id.dv_danmaku);
        UserRun.waitFor(() -> danmakus.getCurrentVisibleDanmakus().stream().anyMatch(d -> "Doll not caught Cat".contentEquals(d.text))
                && room.findViewById(R.id.start_game).isEnabled() && player.getText().length() == 0
                && ((ImageView) room.findViewById(R.id.user_avatar)).getDrawable() == null);
        // a game that ends at once (the room server: Dan plays, then the machine is idle) leaves his avatar, still loading, gone
        UserRun.server().toRoom(10000, "{\"MsgTag\":10010831,\"userId\":10004,\"nickname\":\"Dan\",\"portrait\":\"${server}/img/dan.png\"}");
        UserRun.server().toRoom(10000, "{\"MsgTag\":10010833,\"userId\":10004,\"nickname\":\"Dan\"}");
        Thread.sleep(1000); // both reach the phone before its looper turns again
        UserRun.waitFor(() -> danmakus.getCurrentVisibleDanmakus().stream().anyMatch(d -> "User off Dan".contentEquals(d.text)));
        long loaded = System.currentTimeMillis() + 2000; // the picture's load has had its time
        UserRun.waitFor(() -> System.currentTimeMillis() > loaded);
        assertTrue(player.getText().length() == 0 && ((ImageView) room.findViewById(R.id.user_avatar)).getDrawable() == null);
        UserRun.click(room.findViewById(R.id.left_bt));
        UserRun.closed(room);

        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ann", "ann-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_live)));
        KKRoomActivity lottery = RoomRun.enterFromHotList(main, "Mae"); // Mae's lottery page has Ann's own lottery account
        assertTrue(RoomRedPacketTest.lotteryPage(lottery).endsWith("?userId=10001&token=app1-10001&roomId=9990"));
        UserRun.back(lottery);
        KKRoomActivity fay = enter(main, "Fay");
        UserRun.click(play(fay, R.string.kk_dialog_result_success, "3,500").findViewById(R.id.btn_give_up));
        UserRun.click(play(fay, R.string.kk_dialog_result_success, "2,000").findViewById(R.id.btn_give_up));
        // the app sent to the background after her games: the room asks her balance (10005030) no more, and again once back
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(fay);
        android.callActivityOnStop(fay);
        int sent = UserRun.server().received.size();
        long later = SystemClock.uptimeMillis() + 6000;
        UserRun.waitFor(() -> SystemClock.uptimeMillis() > later);
        assertTrue(UserRun.server().received.subList(sent, UserRun.server().received.size()).stream().noneMatch(r -> r.startsWith("10005030 ")));
        android.callActivityOnRestart(fay);
        android.callActivityOnStart(fay);
        android.callActivityOnResume(fay);
        UserRun.waitFor(() -> UserRun.server().received.subList(sent, UserRun.server().received.size()).stream().anyMatch(r -> r.startsWith("10005030 ")));
        myDolls(fay);
    }

    // Ann's two dolls, caught at Fay's, in my dolls: both still to exchange; one exchanged for the machine's 10 tickets, the
    // other asked to be delivered to the address she gives; then both are exchanged, one for its tickets, one to her address.
    private static void myDolls(KKRoomActivity fays) {
        UserRun.click(fays.findViewById(R.id.right_btn));
        MyDollActivity mine = UserRun.next(MyDollActivity.class);
        UserRun.waitForText(mine, "Wish tab not convert(2)");
        LinearLayout toExchange = mine.findViewById(R.id.ll_not_convert);
        UserRun.waitFor(() -> toExchange.getChildCount() == 2 && "2".contentEquals(((TextView) mine.findViewById(R.id.tv_doll_match_num)).getText()));
        UserRun.click(toExchange.getChildAt(0).findViewById(R.id.btn_not_convert_to_doll_ticket));
        View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.click(UserRun.find(asked, mine.getString(R.string.kk_dialog_goto_convert)));
        UserRun.waitFor(() -> toExchange.getChildCount() == 1 && "10".contentEquals(((TextView) mine.findViewById(R.id.tv_doll_ticket_num)).getText()));
        UserRun.waitForText(mine, "Converted exchange(1)");

        UserRun.click(toExchange.getChildAt(0).findViewById(R.id.btn_not_convert_to_doll));
        DeliverDollActivity deliver = UserRun.next(DeliverDollActivity.class);
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(mine); // under the page opened, as Android has it
        android.callActivityOnStop(mine);
        ((EditText) deliver.findViewById(R.id.et_send_name)).setText("Ann Lee");
        ((EditText) deliver.findViewById(R.id.et_send_phone)).setText("13800000001");
        ((EditText) deliver.findViewById(R.id.et_send_complete_address)).setText("9 Elm Rd");
        UserRun.click(deliver.findViewById(R.id.right_bt_text));
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), deliver.getString(R.string.kk_ok)));
        UserRun.waitFor(deliver::isFinishing);
        UserRun.closed(deliver);
        android.callActivityOnRestart(mine); // back on top
        android.callActivityOnStart(mine);
        android.callActivityOnResume(mine);
        UserRun.waitForText(mine, "Converted exchange(2)");
        UserRun.waitFor(() -> toExchange.getChildCount() == 0);
        UserRun.click(mine.findViewById(R.id.tv_converted));
        LinearLayout exchanged = mine.findViewById(R.id.ll_converted);
        UserRun.waitFor(() -> exchanged.getChildCount() == 2);
        assertTrue(UserRun.find(exchanged.getChildAt(0), "Converted ticket num 10") != null);
        assertTrue(UserRun.find(exchanged.getChildAt(1), "Converted send person Ann Lee") != null
                && UserRun.find(exchanged.getChildAt(1), "Converted send address 9 Elm Rd") != null);
    }

    private static KKRoomActivity enter(MainActivity main, String owner) {
        RoomRun.tapInHotList(main, owner);
        return UserRun.next(KKRoomActivity.class);
    }

    /** Start: the controls show, the back asks before leaving, a move left, a move up whose touch is cancelled (then its stop) and the grab go to the machine, the main thread's priority kept through its messages; answers the result dialog, once the money left shows. */
    private static Dialog play(KKRoomActivity room, int result, String left) {
        UserRun.waitForText(room, "Doll price");
        UserRun.click(room.findViewById(R.id.start_game));
        UserRun.waitFor(() -> room.findViewById(R.id.control_view).isShown());
        UserRun.click(room.findViewById(R.id.left_bt)); // the player's back during her game asks; she stays
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.kk_dialog_exit_room)) != null);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel"));
        int sent = UserRun.server().received.size();
        UserRun.click(room.findViewById(R.id.left));
        View up = room.findViewById(R.id.up); // held, then its touch cancelled (the window takes the gesture): the claw stops
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        UserRun.click(room.findViewById(R.id.grab_layout));
        UserRun.waitFor(() -> String.join("\n", UserRun.server().received.subList(sent, UserRun.server().received.size()))
                .matches("(?s).*machine \\S+ \\{\"type\":\"Control\",\"data\":\"l\".*machine \\S+ \\{\"type\":\"Control\",\"data\":\"b\".*"));
        assertTrue(String.join("\n", UserRun.server().received.subList(sent, UserRun.server().received.size()))
                .matches("(?s).*\"data\":\"u\".*\"data\":\"W\".*\"data\":\"b\".*"));
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid())); // the machine's messages leave the main thread's priority
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(result)) != null);
        UserRun.waitFor(() -> left.equals(((TextView) room.findViewById(R.id.money_text)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }
}
