package com.galmeto.kkpush.activity;

import com.galmeto.bang1.R;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.push.fragment.BuyVertPushFragment;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// An actor whose live-buy flag the server answers on (50001019: Dan) gets his push room in live-buy mode: start live shows
// the live-buy page, whose chat input puts a line on the room socket and shows its echo; its exit leaves the room.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class LiveBuyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aLiveBuyActorGoesLiveChatsAndLeaves() {
        GoLiveTest.device();
        KKPushRoomActivity room = GoLiveTest.pushRoom("dan");
        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof BuyVertPushFragment);
        GoLiveTest.chatLineComesBack(RoomManager.getInstance().getCurrentFragment().getView(), "Dan");
        GoLiveTest.leave(room);
        UserRun.waitFor(room::isFinishing);
    }
}
