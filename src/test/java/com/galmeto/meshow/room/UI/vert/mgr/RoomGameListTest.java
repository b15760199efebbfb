package com.galmeto.meshow.room.UI.vert.mgr;

import static org.junit.Assert.assertFalse;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Entering a room from the hot list, signed in from the start: the room's menu (StealthMenuManager) asks for the room's
// game list (20020055) and reads the answer under its own code, which no user-info answer shares; the room stays open.
// The bottom bar's game button opens the menu's games: the game's tile shows its name, and tapped closes the menu.
@RunWith(RobolectricTestRunner.class)
public class RoomGameListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theRoomsGameListArrivesAndTheRoomStaysOpen() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        View hot = main.findViewById(R.id.hot_list_view);
        UserRun.waitFor(() -> UserRun.find(hot, "Ann") != null);
        View row = UserRun.find(hot, "Ann");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20020055 ")));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("socket ")));
        assertFalse(room.isFinishing());

        UserRun.click(room.findViewById(R.id.btn_game)); // the game button: the menu's games, whose tile names the game
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Lucky dice") != null);
        View games = UserRun.popup();
        UserRun.click((View) UserRun.find(games, "Lucky dice").getParent()); // tapped, it closes the menu
        UserRun.waitFor(() -> !games.isShown());
    }
}
