package com.galmeto.meshow.room;

import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Chat in a room entered from the hot list: the bottom bar's chat button opens the input, the send button puts the
// line on the room socket (10010209, through the input panel's callback), and the room's echo shows it in the chat list.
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
    public void aTypedLineGoesOutOnTheSocketAndComesBackIntoTheChatList() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
        UserRun.click(RoomRun.shown(room, R.id.btn_public_chat));
        ((EditText) room.findViewById(R.id.chat_edit)).setText("hello all");
        UserRun.click(room.findViewById(R.id.send_btn));

        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010209") && m.contains("\"content\":\"hello all\"")));
        ListView chat = (ListView) room.findViewById(R.id.chat_list);
        UserRun.waitFor(() -> UserRun.find(chat, "Bob:hello all") != null);
    }
}
