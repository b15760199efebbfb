package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkpush.activity.LiveBuyTest;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Chat in a room entered from the hot list: the room's system notice, which the server sends on entering Ann's room,
// shows in the chat list; the bottom bar's private chat opens the room's private chat list (the IM's
// conversations), not the chat input, and its conversation with Ann opens; the bottom bar's chat button opens the input,
// the send button puts the line on the room socket (10010209, through the input panel's callback), and the room's echo
// shows it in the chat list, as it shows a line of Ann's that names Bob in its middle (his name first, as its link, the
// rest whole); with the line empty, send sends nothing, and the input's emoticon button opens the emoticon
// panel, whose emoticon goes into the line, and closes it again, the line going out and coming back as the typed one
// (the date room's likewise, in RoomFollowTest). In the next room, with the server slow to answer, the private chat tapped before the room's
// info has come opens the list as well. Then Cat, a svip, sends a horn in Ann's room (aHornGoesToTheRoomAtItsPrice).
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aTypedLineGoesOutOnTheSocketAndComesBackIntoTheChatList() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        ListView chat = (ListView) room.findViewById(R.id.chat_list);
        UserRun.waitFor(() -> UserRun.find(chat, "Ann's room is family friendly") != null); // the room's notice (30000001)
        UserRun.click(RoomRun.shown(room, R.id.btn_private_chat));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        View conversations = UserRun.popup();
        assertFalse(room.findViewById(R.id.chat_edit).isShown());
        UserRun.click((View) UserRun.find(conversations, "Ann").getParent());
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Hi Bob, I'm live at eight tonight") != null);
        View withAnn = UserRun.popup();
        UserRun.click(withAnn.findViewById(R.id.back_btn)); // the chat's back shows the list again, the back key closes it
        UserRun.waitFor(() -> !withAnn.isShown() && UserRun.find(conversations, "Ann") != null && conversations.isShown());
        UserRun.backKey(conversations);
        UserRun.waitFor(() -> !conversations.isShown());
        UserRun.click(RoomRun.shown(room, R.id.btn_public_chat));
        ((EditText) room.findViewById(R.id.chat_edit)).setText("hello all");
        UserRun.click(room.findViewById(R.id.send_btn));

        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010209") && m.contains("\"content\":\"hello all\"")));
        UserRun.waitFor(() -> UserRun.find(chat, "Bob:hello all") != null);
        // Ann's line that names Bob in its middle: his name leads it as a link, the rest of the line whole after it
        UserRun.server().toRoom(10001, "{\"MsgTag\":60000001,\"chatType\":0,\"content\":\"thanks @Bob for coming\","
                + "\"sUserId\":10001,\"sNickname\":\"Ann\",\"replaceList\":[[10002,\"@Bob\"]]}");
        UserRun.waitFor(() -> UserRun.find(chat, "Ann:@Bob thanks for coming") != null);
        anEmoticonGoesOutAsTheRoomsChat(room);

        // into Cat's room, the server slow to answer: the private chat, tapped as soon as the bar shows, opens the list too
        UserRun.back(room);
        RoomRun.tapInHotList(main, "Cat");
        KKRoomActivity cat;
        synchronized (UserRun.server()) {
            cat = UserRun.next(KKRoomActivity.class);
            UserRun.waitFor(() -> RoomRun.shown(cat, R.id.btn_private_chat) != null && RoomRun.shown(cat, R.id.btn_private_chat).isShown());
            UserRun.click(RoomRun.shown(cat, R.id.btn_private_chat));
        }
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.list) != null);
        UserRun.backKey(UserRun.popup());
        UserRun.back(cat);
        aHornGoesToTheRoomAtItsPrice(main);
    }

    /**
     * Cat, a svip (vipType 100004), signed in after Bob, in Ann's room, where Bob's phone is too: the chat input's horn
     * shows the horn status's price (10005072: the first horn at 100), her horn (20000002) takes it from her money (the
     * gift panel, in the room again, shows the 200 left), Bob's phone hears it (50010101) and her chat shows it as a horn line; the next is
     * at the original price, 10000, more than she has (she has recharged before: her first recharge's status 1): refused
     * (20020002), it shows the app's not-enough-money dialog and no one hears it.
     */
    static void aHornGoesToTheRoomAtItsPrice(MainActivity main) throws Exception {
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "cat", "cat-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        LiveBuyTest.Viewer bob = LiveBuyTest.Viewer.enter(10001, 10002);
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_live)));
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        UserRun.click(RoomRun.shown(room, R.id.btn_public_chat));
        UserRun.click(RoomRun.shown(room, R.id.horn_check));
        EditText line = RoomRun.shown(room, R.id.chat_edit);
        UserRun.waitFor(() -> room.getString(R.string.kk_horn_tip_svip, "100").equals(String.valueOf(line.getHint())));
        assertTrue(UserRun.server().received.stream().noneMatch(r -> r.startsWith("10005057 "))); // her horn count asks 10006060, not the stealth
        line.setText("Dance hour at nine");
        UserRun.click(RoomRun.shown(room, R.id.send_btn));
        UserRun.waitFor(() -> bob.last("50010101") != null);
        assertEquals("Dance hour at nine", bob.last("50010101").getAsJsonArray("MsgList").get(0).getAsJsonObject().get("content").getAsString());
        UserRun.waitFor(() -> UserRun.find(RoomRun.shown(room, R.id.chat_list), "Cat  Dance hour at nine") != null);
        UserRun.waitFor(() -> room.getString(R.string.kk_horn_tip_svip, "1万").equals(String.valueOf(line.getHint())));

        line.setText("And again");
        UserRun.click(RoomRun.shown(room, R.id.send_btn));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog noMoney = ShadowDialog.getLatestDialog();
        assertTrue(UserRun.find(noMoney.getWindow().getDecorView(), room.getString(R.string.kk_not_enough_money)) != null);
        UserRun.click(noMoney.findViewById(R.id.negative_button)); // she cancels it
        assertEquals("Dance hour at nine", bob.last("50010101").getAsJsonArray("MsgList").get(0).getAsJsonObject().get("content").getAsString());
        UserRun.back(room); // in the room again, the gift panel shows what her horn left
        KKRoomActivity again = RoomRun.enterFromHotList(main, "Ann");
        UserRun.click(RoomRun.shown(again, R.id.btn_gift));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.go_fill_mon) != null);
        assertEquals("200", ((android.widget.TextView) UserRun.popup().findViewById(R.id.go_fill_mon)).getText().toString());
        bob.close();
    }

    /**
     * With the room's chat input open: send with the line empty sends nothing; the emoticon button opens the emoticon
     * panel (muc_emo_layout), whose first emoticon goes into the line as its tag, and again closes it; the line goes out
     * on the room socket (10010209) and comes back into the chat list.
     */
    static void anEmoticonGoesOutAsTheRoomsChat(KKRoomActivity room) {
        EditText line = RoomRun.shown(room, R.id.chat_edit);
        UserRun.waitFor(() -> line.isShown() && line.length() == 0);
        long sent = UserRun.server().received.stream().filter(m -> m.contains("\"MsgTag\":10010209")).count();
        UserRun.click(RoomRun.shown(room, R.id.send_btn));
        View panel = RoomRun.shown(room, R.id.muc_emo_layout);
        assertFalse(panel.isShown());
        UserRun.click(RoomRun.shown(room, R.id.emotion_btn));
        ViewGroup pages = panel.findViewById(R.id.viewpager);
        UserRun.waitFor(() -> panel.isShown() && pages.getChildCount() > 0 && pages.getChildAt(0).findViewById(R.id.emo_image) != null
                && ((ImageView) pages.getChildAt(0).findViewById(R.id.emo_image)).getDrawable() != null);
        UserRun.click(((ViewGroup) pages.getChildAt(0)).getChildAt(0));
        String emoticon = line.getText().toString();
        assertTrue(emoticon, emoticon.matches("\\[x_[a-z]+\\]"));
        UserRun.click(RoomRun.shown(room, R.id.emotion_btn));
        assertFalse(panel.isShown());
        UserRun.click(RoomRun.shown(room, R.id.send_btn));
        UserRun.waitFor(() -> UserRun.find(RoomRun.shown(room, R.id.chat_list), "Bob:" + emoticon) != null);
        assertEquals(sent + 1, UserRun.server().received.stream().filter(m -> m.contains("\"MsgTag\":10010209")).count());
    }
}
