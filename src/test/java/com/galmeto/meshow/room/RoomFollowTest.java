package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Following the room's owner from a room entered from the hot list, scrolled down to a date room (roomSource 14,
// Ida's): the follow button sends the follow request (10003001 with the owner's id) and, once it succeeds, goes away.
@RunWith(RobolectricTestRunner.class)
public class RoomFollowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theFollowButtonFollowsTheOwnerAndGoesAway() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ida");
        View follow = room.findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        UserRun.click(follow);
        UserRun.waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.startsWith("10003001 ") && m.contains("\"followedIds\":10009")));
    }

}
