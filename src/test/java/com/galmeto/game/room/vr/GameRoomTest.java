package com.galmeto.game.room.vr;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A game room (roomSource 12, landscape) from the hot list: KKRoomActivity shows the game room's vertical page, whose
// turn button shows the game fragment (VRHoriFragment) in landscape.
@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aGameRoomOpensWithItsFragment() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.click(UserRun.waitForText(main, "Eve"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> shown(room, FragmentFactory.VertRoomFragment12.class) != null);
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.vr_turn_hori_btn));
        UserRun.waitFor(() -> shown(room, FragmentFactory.VrHoriRoomFragment12.class) != null);
        assertTrue(shown(room, FragmentFactory.VertRoomFragment12.class) == null);
    }

    /** The room's fragment of that kind if it shows, else null. */
    private static Fragment shown(KKRoomActivity room, Class<?> kind) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.isVisible() && f.getView().isShown()) {
                return f;
            }
        }
        return null;
    }
}
