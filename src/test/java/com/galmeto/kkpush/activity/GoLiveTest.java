package com.galmeto.kkpush.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.RoomConstants.RoomFlags;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Going live from the main screen's "Go live" against the server stand-in: an actor (the login carried her room and
// actor tag, the apply state says passed, her phone is bound) gets the push room of her own room; its start-live tap
// connects the room socket, the room moves from the preview to its live page and asks the server to start the push;
// the live page's chat input puts a line on the room socket, whose echo shows in its chat list; its exit, confirmed, leaves the room.
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void anActorGoesLiveInHerRoomAndLeaves() {
        MainActivity main = UserRun.signIn("ann", "ann-pass");
        UserRun.click(main.findViewById(R.id.actor_start));
        KKPushRoomActivity room = UserRun.next(KKPushRoomActivity.class);
        assertEquals(10001L, room.getRoomId());
        assertEquals(RoomFlags.MODE_PREVIEW, RoomManager.getInstance().getCurrentFragment().getPageType());

        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof MeshowVertPushFragment);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010210")));

        View page = RoomManager.getInstance().getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.chat_edit)).setText("welcome all"); // a chat line goes out on the room socket
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // she types for a while
        UserRun.click(page.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010209") && m.contains("\"content\":\"welcome all\"")));
        ListView chat = (ListView) page.findViewById(R.id.chat_list); // the room's echo shows in the chat list
        UserRun.waitFor(() -> UserRun.find(chat, "Ann:welcome all") != null);

        UserRun.click(room.findViewById(R.id.btn_exit));
        String finish = room.getString(R.string.kk_push_finish_video);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), finish));
        UserRun.waitFor(room::isFinishing);
    }
}
