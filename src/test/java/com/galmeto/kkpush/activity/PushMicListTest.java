package com.galmeto.kkpush.activity;

import android.view.View;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The broadcaster's seat list: Ann live in her room (her "Go live"), the room's seats open (61000003) and a guest asks
// for a seat (61000010): the mic button's badge counts him, and its list shows him, loaded over the room socket (10010320).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class PushMicListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aGuestAskingForASeatShowsInTheBroadcastersMicList() {
        GoLiveTest.device();
        KKPushRoomActivity room = GoLiveTest.pushRoom("ann");
        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof MeshowVertPushFragment);
        View page = RoomManager.getInstance().getCurrentFragment().getView();

        UserRun.server().toRoom(10001, "{\"MsgTag\":61000003,\"roomLiveMode\":2}");
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000010,\"liveUser\":{\"userId\":10004,\"nickname\":\"Dan\",\"state\":1}}");
        UserRun.waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.mic_num)).getText().toString()));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010320,\"userId\":10004")));
        UserRun.click(page.findViewById(R.id.btn_mic));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Dan") != null);
    }
}
