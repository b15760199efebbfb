package com.galmeto.meshow.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The areas, from the home screen's city tab tapped again: the server's areas are listed with their counts, and the
// one chosen (a city outside the app's own city list) becomes the tab's title and the area whose rooms show (its own).
@RunWith(RobolectricTestRunner.class)
public class AreaSelectTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theChosenAreaTitlesTheTabAndShowsItsRooms() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Nearby"));
        UserRun.click(UserRun.waitForText(main, "Nearby"));
        AreaSelectActivity areas = UserRun.next(AreaSelectActivity.class);
        UserRun.waitForText(areas, areas.getString(R.string.areacount, 3));
        UserRun.waitForText(areas, areas.getString(R.string.areaadd, 1));

        UserRun.click(UserRun.waitForText(areas, "Shelbyville"));
        assertEquals(10, shadowOf(areas).getResultCode());
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(asked);
        shadowOf(main).receiveResult(asked.intent, shadowOf(areas).getResultCode(), null); // Android hands the result back
        UserRun.waitForText(main, "Shelbyville");
        assertEquals(12, AppSettings.getInstance().getAreaId());
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20010302 ") && r.contains("\"third\":12")));
        UserRun.waitFor(() -> areaRow(main.getWindow().getDecorView(), "Eve") != null); // a room of that area
    }

    /** The text in a channel page's list (the area's rooms show in one), else null. */
    private static View areaRow(View root, String text) {
        if (root.getId() == R.id.channel_list_view) {
            return UserRun.find(root, text);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = areaRow(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
