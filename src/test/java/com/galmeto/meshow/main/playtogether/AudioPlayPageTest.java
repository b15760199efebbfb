package com.galmeto.meshow.main.playtogether;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A banner's web page opens the play page of type 5 through its bridge's startCustomActivity (as PlayRoomsPageTest does):
// AudioSubFragment's live page lists the category's rooms (20010302), and a row enters its room.
@RunWith(RobolectricTestRunner.class)
public class AudioPlayPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPageOpensTheAudioPlayPageWhoseRowEntersItsRoom() throws Exception {
        ActionWebview page = UserRun.bannerPage("bob", "bob-pass");
        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"5i", "31i", "Play Rooms"});

        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Rooms");
        UserRun.click(UserRun.waitForText(play, play.getString(R.string.kk_audio_program))); // the tabs stand above the pages
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) play.findViewById(R.id.main_view_page)).getCurrentItem() == 1);
        UserRun.click(UserRun.waitForText(play, play.getString(R.string.kk_audio_live)));
        UserRun.click(UserRun.waitForText(play, "Ann"));
        UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10001")));
    }
}
