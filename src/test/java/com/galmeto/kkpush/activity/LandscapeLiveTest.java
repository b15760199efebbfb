package com.galmeto.kkpush.activity;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.push.fragment.MeshowHoriPushFragment;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// An actor's push room, whose preview's line button lists the push's lines (60001005), the one chosen asking for the push
// address on it, turned to landscape on its preview (the turn button, mode 5; the mode menu's video mode turns it back
// to portrait, the turn button to landscape again): start live shows the landscape live
// page, which, its push rebuilt, asks the server to start the live (10010210); its chat input puts a line on the room
// socket and shows its echo; its more menu's share opens the share popup; its exit leaves the room.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class LandscapeLiveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void anActorGoesLiveInLandscapeChatsAndLeaves() {
        GoLiveTest.device();
        KKPushRoomActivity room = GoLiveTest.pushRoom("ann");
        UserRun.click(room.findViewById(R.id.meshow_preview_change_cdn_btn)); // the push's lines: the second chosen
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "线路2") != null);
        UserRun.click(UserRun.find(UserRun.popup(), "线路2"));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"FuncTag\":60001004") && m.contains("\"cdnType\":2")));
        UserRun.click(room.findViewById(R.id.meshow_change_h_v_btn));
        UserRun.click(room.findViewById(R.id.change_live_mode_btn)); // the mode menu's video mode turns the preview back to portrait
        UserRun.click(UserRun.find(UserRun.popup(), room.getString(R.string.kk_meshow_push_video_mode_label)));
        UserRun.backKey(UserRun.popup());
        UserRun.click(room.findViewById(R.id.meshow_change_h_v_btn)); // and the turn button turns it to landscape again
        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof MeshowHoriPushFragment);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010210")));
        View page = RoomManager.getInstance().getCurrentFragment().getView();
        GoLiveTest.chatLineComesBack(page, "Ann");
        UserRun.click(page.findViewById(R.id.btn_more));
        GoLiveTest.share(UserRun.popup());
        GoLiveTest.leave(room);
        UserRun.waitFor(room::isFinishing);
    }
}
