package com.galmeto.meshow.main.playtogether;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.goldtask.GoldTaskActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The play-together hall as a user reaches it: the Me tab, the gold tasks, their play entry (the categories' first of
// type 4, 51070201); the hall shows its title and its rooms (20010302).
@RunWith(RobolectricTestRunner.class)
public class PlayHallTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theGoldTasksPlayEntryOpensTheHallWithItsRooms() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_task);
        GoldTaskActivity tasks = UserRun.next(GoldTaskActivity.class);
        UserRun.waitFor(() -> tasks.findViewById(R.id.to_play_game).getVisibility() == View.VISIBLE);
        UserRun.click(tasks.findViewById(R.id.to_play_game));
        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Hall");
        UserRun.waitForText(play, "Ann");
    }
}
