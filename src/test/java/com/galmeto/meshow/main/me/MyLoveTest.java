package com.galmeto.meshow.main.me;

import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.myfollow.MyLoveActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An actor's me tab: the rooms she manages and guards (MyLoveActivity) list the server's rooms (10003012) in their pages.
@RunWith(RobolectricTestRunner.class)
public class MyLoveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theManagedRoomsShowTheServersRooms() {
        UserRun.fromMeTab("ann", "ann-pass", R.id.manage_guard_room_panel);
        MyLoveActivity rooms = UserRun.next(MyLoveActivity.class);
        UserRun.waitForText(rooms, "Cat");
    }
}
