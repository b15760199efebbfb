package com.galmeto.meshow.main.me;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.main.myfollow.MyLoveActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An actor's me tab: the rooms she manages and guards (MyLoveActivity) list the server's rooms (10003012) in their pages;
// her fans list the users who follow her.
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
        MainActivity main = UserRun.fromMeTab("ann", "ann-pass", R.id.manage_guard_room_panel);
        MyLoveActivity rooms = UserRun.next(MyLoveActivity.class);
        ViewPager pages = rooms.findViewById(R.id.viewPager);
        UserRun.waitForText(rooms, "Ann");
        for (int i = 0; i < pages.getChildCount(); i++) { // the user scrolls the page she sees down past Ann's row
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                ((ListView) pages.getChildAt(i).findViewById(R.id.list)).setSelection(1);
            }
        }
        UserRun.waitForText(rooms, "Cat");

        UserRun.click(main.findViewById(R.id.me_fansview)); // her fans (10003004): the users who follow her
        UserRun.waitForText(UserRun.next(FansOrFollows.class), "Bob");
    }
}
