package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Signed in against the server stand-in, a room opened from the hot list enters over the room socket: the owner's info
// arrives, and a chat line typed and sent comes back into the room's chat list.
@RunWith(RobolectricTestRunner.class)
public class HotListRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theRoomGetsItsOwnerAndAChatComesBack() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.click(UserRun.waitForText(main, "Cat"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getRoomInfo() != null && "Cat".equals(room.getRoomInfo().nickname));
        assertEquals(10003L, room.getRoomInfo().getUserId());

        ListView chatList = (ListView) room.findViewById(R.id.chat_list);
        ((EditText) room.findViewById(R.id.chat_edit)).setText("hello Cat");
        UserRun.click(room.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.find(chatList, "hello Cat") != null);
        assertTrue(UserRun.find(chatList, "hello Cat").getText().toString().contains("Bob"));
    }
}
