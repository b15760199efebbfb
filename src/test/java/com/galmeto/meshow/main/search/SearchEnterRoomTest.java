package com.galmeto.meshow.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The home screen's search: a name that matches no room shows the empty view; a room's name typed and searched goes to
// the server, the room found is listed, and a tap enters that room; back on the search, the history's clear empties it.
@RunWith(RobolectricTestRunner.class)
public class SearchEnterRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aRoomFoundByNameIsEntered() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.waitFor(() -> main.findViewById(R.id.home_search) != null);
        UserRun.click(main.findViewById(R.id.home_search));
        SearchActivity search = UserRun.next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("Nobody");
        UserRun.click(search.findViewById(R.id.search_btn));
        UserRun.waitFor(() -> search.findViewById(R.id.search_relevant_empty_text).isShown());
        ((EditText) search.findViewById(R.id.search_edit)).setText("Cat");
        UserRun.click(search.findViewById(R.id.search_btn));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10002008 ") && r.contains("\"name\":\"Cat\"")));

        View results = search.findViewById(R.id.search_result_view);
        UserRun.waitFor(() -> UserRun.find(results, "Cat") != null);
        UserRun.click(UserRun.find(results, "Cat"));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(10003L, room.getLongExtra("roomId", 0));

        UserRun.click(search.findViewById(R.id.search_clear)); // back to the search: the history's clear, within reach, empties it
        View history = search.findViewById(R.id.search_view);
        UserRun.waitFor(() -> UserRun.find(history, "Nobody") != null);
        UserRun.click(search.findViewById(R.id.search_btn_clear_history));
        assertNull(UserRun.find(history, "Nobody"));
    }
}
