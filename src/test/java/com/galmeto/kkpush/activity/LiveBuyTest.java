package com.galmeto.kkpush.activity;

import android.view.View;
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
// the live-buy page, whose chat input puts a line on the room socket and shows its echo; its more menu's share opens the
// share popup; its exit leaves the room.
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
        View page = RoomManager.getInstance().getCurrentFragment().getView();
        GoLiveTest.chatLineComesBack(page, "Dan");
        UserRun.click(page.findViewById(R.id.btn_more));
        GoLiveTest.share(UserRun.popup());
        GoLiveTest.leave(room);
        UserRun.waitFor(room::isFinishing);
    }
}
