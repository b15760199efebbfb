package com.galmeto.meshow.main.playtogether;

import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A banner's web page opens the play page of a category of type 2 through its bridge's startCustomActivity (the play
// entry's own convention: "i" marks an int; Robolectric runs no script, so the test calls the bridge the page is given):
// PlaySubFragment lists the category's doll rooms (51070202), and a row enters its doll room.
@RunWith(RobolectricTestRunner.class)
public class PlayRoomsPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPageOpensThePlayRoomsWhoseRowEntersTheDollRoom() throws Exception {
        ActionWebview page = UserRun.bannerPage("bob", "bob-pass");
        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"2i", "31i", "Play Rooms"});

        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Rooms");
        UserRun.click(UserRun.waitForText(play, "Fay"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentFactory.DollRoomFragment));
    }
}
