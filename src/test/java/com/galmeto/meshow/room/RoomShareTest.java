package com.galmeto.meshow.room;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

// Sharing a room entered from the hot list: the share button opens the share panel for the room, whose info request
// (20010022) names the room.
@RunWith(RobolectricTestRunner.class)
public class RoomShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theShareButtonOpensTheSharePanel() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
        UserRun.click(room.findViewById(R.id.btn_share));
        UserRun.waitFor(() -> popup() != null && popup().findViewById(R.id.url_copy) != null);
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.startsWith("20010022 ") && m.contains("\"roomId\":10001")));
    }

    /** The content of the popup window showing now, or null. */
    private static View popup() {
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop.getContentView() : null;
    }
}
