package com.galmeto.meshow.room;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// A guest taking a seat in a room entered from the hot list: with the room's seats open (61000003), the room server's seat
// message (61000010) puts the guest, whom the audience list lacks, in the room's seats; the guest's profile is asked of
// the room socket (10010320) for the seat, not shown as a card; the audience button's list shows the guest on top. The
// seats' mic entry opens the mic preview, whose request asks the room server for a seat (61000005).
@RunWith(RobolectricTestRunner.class)
public class RoomSeatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aGuestTakingASeatShowsInTheSeats() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000003,\"roomLiveMode\":2}"); // the room's seats open
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000010,\"liveUser\":{\"userId\":10004,\"nickname\":\"Dan\",\"state\":1}}");
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010320,\"userId\":10004")));
        for (int i = 0; i < 20; i++) { // the profile's answer comes back meanwhile: no card pops up for it
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        assertTrue(UserRun.popup() == null || UserRun.find(UserRun.popup(), "Dan") == null);
        UserRun.click(room.findViewById(R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Dan") != null);

        // the seats' mic entry opens the mic preview, whose request asks the room server for a seat (61000005)
        UserRun.popup().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        UserRun.popup().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.click(room.findViewById(R.id.mic_idle_layout));
        UserRun.waitFor(() -> room.findViewById(R.id.kk_vert_mic_request_or_end_onlive).isShown());
        UserRun.click(room.findViewById(R.id.kk_vert_mic_request_or_end_onlive));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":61000005")));
    }
}
