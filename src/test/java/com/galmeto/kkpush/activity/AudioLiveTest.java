package com.galmeto.kkpush.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// An actor's push room in audio mode, chosen in the preview's live mode popup: the room takes the audio channel's ids
// (50001109) and start live shows the live page, pushing audio, whose chat input puts a line on the room socket and shows
// its echo; its exit stops the live (10010211), the server's word that it ended (10010410) shows the live's summary with
// its length, whose share opens the share popup with its channels, and the summary's close leaves the room.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class AudioLiveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void anActorGoesLiveInAudioChatsAndLeaves() throws Exception {
        GoLiveTest.device();
        KKPushRoomActivity room = GoLiveTest.pushRoom("ann");
        UserRun.click(room.findViewById(R.id.change_live_mode_btn));
        UserRun.click(UserRun.find(UserRun.popup(), room.getString(R.string.kk_meshow_push_audio_mode_label)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // she reads the mode's toast
        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof MeshowVertPushFragment);
        UserRun.waitFor(() -> room.isAudioPush() && room.isPushing()); // once the start-live answer has started the push
        GoLiveTest.chatLineComesBack(RoomManager.getInstance().getCurrentFragment().getView(), "Ann");

        Thread.sleep(1000); // she is live for a while
        GoLiveTest.leave(room);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.live_close_btn) != null);
        assertTrue(UserRun.find(UserRun.popup(), "秒").getText().toString().matches("[1-9][0-9]*秒")); // the live's length
        View summary = UserRun.popup();
        UserRun.click(summary.findViewById(R.id.live_share_btn)); // its share: the share popup with its channels
        UserRun.waitFor(() -> UserRun.popup() != summary && UserRun.popup().findViewById(R.id.weixin_share_friend) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.cancel_btn));
        UserRun.click(summary.findViewById(R.id.live_close_btn));
        UserRun.waitFor(room::isFinishing);
    }
}
