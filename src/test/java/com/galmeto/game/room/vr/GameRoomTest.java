package com.galmeto.game.room.vr;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

// A game room (roomSource 12, landscape) from the hot list: KKRoomActivity shows the game room's vertical page, whose
// turn button shows the game fragment (VRHoriFragment) in landscape; when the room server finds the session gone
// (20020107), the game room's relogin dialog logs in again through the session service (MeshowSessionService).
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
    public void aGameRoomOpensWithItsFragmentAndItsReloginGoesThroughTheSessionService() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.click(UserRun.waitForText(main, "Eve"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> shown(room, FragmentFactory.VertRoomFragment12.class) != null);
        UserRun.click(shown(room, FragmentFactory.VertRoomFragment12.class).getView().findViewById(R.id.vr_turn_hori_btn));
        UserRun.waitFor(() -> shown(room, FragmentFactory.VrHoriRoomFragment12.class) != null);
        assertTrue(shown(room, FragmentFactory.VertRoomFragment12.class) == null);

        // the room server finds the session gone (20020107): the relogin dialog logs in again through the session service
        int before = UserRun.server().received.size();
        UserRun.server().toRoom(10005, "{\"MsgTag\":20020107}");
        String relogin = room.getString(R.string.kk_relogin);
        UserRun.waitFor(() -> button(relogin) != null);
        UserRun.click(button(relogin));
        UserRun.waitFor(() -> UserRun.server().received.subList(before, UserRun.server().received.size()).stream()
                .anyMatch(r -> r.contains("\"account\":\"10002\",\"loginType\":40")));
    }

    /** The button with that text on a dialog that shows, or null. */
    private static View button(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View found = d.isShowing() ? UserRun.find(d.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
