package com.galmeto.meshow.room;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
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

// A doll room (roomSource 16) from the hot list, scrolled to its end: the room opens on the doll fragment, whose record
// panel shows the server's catch records (51060204).
@RunWith(RobolectricTestRunner.class)
public class DollRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aDollRoomFromTheHotListShowsItsCatchRecords() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.waitForText(main, "Eve");
        ListView hot = main.findViewById(R.id.hot_list_view);
        hot.setSelection(hot.getCount() - 1);
        UserRun.waitFor(() -> UserRun.find(hot, "Fay") != null);
        UserRun.click(UserRun.find(hot, "Fay"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentFactory.DollRoomFragment));
        UserRun.waitForText(room, "Bob");
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10006,\"roomSource\":16")));
    }
}
